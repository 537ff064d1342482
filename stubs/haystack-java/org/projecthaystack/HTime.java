// Stand-in for haystack-java's org.projecthaystack.HTime, written from this module's callers.
package org.projecthaystack;

public final class HTime extends HVal {
  public final int hour, min, sec, ms;

  private HTime(int hour, int min, int sec, int ms) { this.hour = hour; this.min = min; this.sec = sec; this.ms = ms; }

  public static HTime make(int hour, int min, int sec, int ms) { return new HTime(hour, min, sec, ms); }

  public String toZinc() {
    String s = String.format("%02d:%02d:%02d", hour, min, sec);
    return ms == 0 ? s : s + String.format(".%03d", ms);
  }
}
