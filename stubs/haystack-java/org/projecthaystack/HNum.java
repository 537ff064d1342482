// Stand-in for haystack-java's org.projecthaystack.HNum, written from this module's callers.
package org.projecthaystack;

public final class HNum extends HVal {
  public final double val;
  public final String unit;

  private HNum(double val, String unit) { this.val = val; this.unit = unit; }

  public static HNum make(double val) { return new HNum(val, null); }

  public static HNum make(long val) { return new HNum(val, null); }

  public static HNum make(double val, String unit) { return new HNum(val, unit); }

  /** The value as milliseconds, converted by a duration unit (no unit counts as ms). */
  public long millis() {
    String u = unit == null ? "ms" : unit;
    switch (u) {
      case "ms": return (long) val;
      case "s": case "sec": return (long) (val * 1000);
      case "min": return (long) (val * 60000);
      case "h": case "hr": return (long) (val * 3600000);
      case "day": return (long) (val * 86400000);
      default: throw new IllegalStateException("Not a duration unit: " + unit);
    }
  }

  public String toZinc() {
    String s;
    if (Double.isNaN(val)) s = "NaN";
    else if (Double.isInfinite(val)) s = val > 0 ? "INF" : "-INF";
    else if (val == Math.rint(val) && Math.abs(val) < 1e15) s = Long.toString((long) val);
    else s = Double.toString(val);
    return unit == null ? s : s + unit;
  }
}
