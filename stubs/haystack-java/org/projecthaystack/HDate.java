// Stand-in for haystack-java's org.projecthaystack.HDate, written from this module's callers.
package org.projecthaystack;

import java.time.LocalDate;

public final class HDate extends HVal {
  public final int year, month, day;

  private HDate(int year, int month, int day) { this.year = year; this.month = month; this.day = day; }

  public static HDate make(LocalDate d) { return new HDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth()); }

  /** Parses "YYYY-MM-DD". */
  public static HDate make(String s) { return make(LocalDate.parse(s)); }

  public static HDate today(HTimeZone tz) { return make(LocalDate.now(tz.zone)); }

  public LocalDate toLocalDate() { return LocalDate.of(year, month, day); }

  public HDate plusDays(int n) { return make(toLocalDate().plusDays(n)); }

  /** The start of this day in tz. */
  public HDateTime midnight(HTimeZone tz) {
    return HDateTime.make(toLocalDate().atStartOfDay(tz.zone).toInstant().toEpochMilli(), tz);
  }

  public String toZinc() { return toLocalDate().toString(); }
}
