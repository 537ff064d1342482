// Stand-in for haystack-java's org.projecthaystack.HDateTimeRange, written from this module's callers.
package org.projecthaystack;

import org.projecthaystack.io.HZincReader;

/** A span [start, end) of two date-times. */
public class HDateTimeRange {
  public final HDateTime start;
  public final HDateTime end;

  private HDateTimeRange(HDateTime start, HDateTime end) { this.start = start; this.end = end; }

  /**
   * Parses the hisRead range forms: "today", "yesterday", "date", "date,date" (whole days),
   * "dateTime,dateTime", and "dateTime" (up to now). Dates are taken in tz.
   */
  public static HDateTimeRange make(String str, HTimeZone tz) {
    str = str.trim();
    if (str.equals("today")) return days(HDate.today(tz), HDate.today(tz), tz);
    if (str.equals("yesterday")) return days(HDate.today(tz).plusDays(-1), HDate.today(tz).plusDays(-1), tz);
    int comma = str.indexOf(',');
    HVal a = new HZincReader(comma < 0 ? str : str.substring(0, comma)).readVal();
    HVal b = comma < 0 ? null : new HZincReader(str.substring(comma + 1)).readVal();
    if (a instanceof HDate) return days((HDate) a, b == null ? (HDate) a : (HDate) b, tz);
    if (a instanceof HDateTime) return new HDateTimeRange((HDateTime) a, b == null ? HDateTime.now(((HDateTime) a).tz) : (HDateTime) b);
    throw new IllegalArgumentException("Invalid range: " + str);
  }

  private static HDateTimeRange days(HDate first, HDate last, HTimeZone tz) {
    return new HDateTimeRange(first.midnight(tz), last.plusDays(1).midnight(tz));
  }

  public String toString() { return start.toZinc() + "," + end.toZinc(); }
}
