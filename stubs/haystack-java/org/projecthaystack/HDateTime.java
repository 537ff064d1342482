// Stand-in for haystack-java's org.projecthaystack.HDateTime, written from this module's callers.
package org.projecthaystack;

import java.time.Instant;
import java.time.ZonedDateTime;

import org.projecthaystack.io.HZincReader;

/** An instant shown in a Haystack time zone; Zinc form "2024-01-02T10:00:00-05:00 New_York". */
public final class HDateTime extends HVal {
  public final HDate date;
  public final HTime time;
  /** Offset from UTC in seconds. */
  public final int tzOffset;
  public final HTimeZone tz;
  private final long millis;

  private HDateTime(long millis, HTimeZone tz) {
    ZonedDateTime z = Instant.ofEpochMilli(millis).atZone(tz.zone);
    this.millis = millis;
    this.tz = tz;
    this.date = HDate.make(z.toLocalDate());
    this.time = HTime.make(z.getHour(), z.getMinute(), z.getSecond(), z.getNano() / 1000000);
    this.tzOffset = z.getOffset().getTotalSeconds();
  }

  public static HDateTime make(long millis, HTimeZone tz) { return new HDateTime(millis, tz); }

  public static HDateTime make(long millis) { return new HDateTime(millis, HTimeZone.DEFAULT); }

  /** Parses the Zinc form (the tz name may be left out). */
  public static HDateTime make(String s) { return (HDateTime) new HZincReader(s).readVal(); }

  public static HDateTime now() { return make(System.currentTimeMillis()); }

  public static HDateTime now(HTimeZone tz) { return make(System.currentTimeMillis(), tz); }

  public long millis() { return millis; }

  public String toZinc() {
    String off;
    if (tzOffset == 0) off = "Z";
    else {
      int a = Math.abs(tzOffset);
      off = String.format("%s%02d:%02d", tzOffset < 0 ? "-" : "+", a / 3600, (a / 60) % 60);
    }
    return date.toZinc() + "T" + time.toZinc() + off + " " + tz.name;
  }
}
