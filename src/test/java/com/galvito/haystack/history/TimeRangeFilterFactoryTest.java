/*
 * Checks how the factory's makeFilteredTimeRange turns a range code, a mode and a zone into a
 * start and an end OffsetDateTime, against a clock pinned by overriding now(). Mode 0 keeps both
 * ends, mode 1 only the start and mode 2 only the end. Code 13 and mode 3 throw their own
 * exceptions. A second factory, whose now() is a fixed instant seen in the JVM's default zone,
 * shows that the day is taken in the caller's zone.
 */
package com.galvito.haystack.history;

import static org.junit.Assert.*;

import com.galvito.haystack.exception.UnsupportedTimeRangeException;
import com.galvito.haystack.exception.UnsupportedTimeRangeFilterException;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

import org.junit.Test;

/** The ranges (inclusive, US weeks) and the start-only / end-only modes of the history time-range filter. */
public class TimeRangeFilterFactoryTest
{
  /** The clock stands on Wednesday 13 March 2024 (a leap year), 10:15. */
  private final TimeRangeFilterFactory factory = new TimeRangeFilterFactory()
  {
    // Every expected date below is counted from this Wednesday, so US weeks run from Sunday 10
    // March to Saturday 16 March.
    public LocalDateTime now() { return LocalDateTime.of(2024, 3, 13, 10, 15); }
  };

  /**
   * Joins both ends with a space, so a dropped end prints as "null" and each case needs only one
   * string comparison.
   */
  private String range(int code, int mode, String tz) throws Exception
  {
    OffsetDateTime[] r = factory.makeFilteredTimeRange(code, mode, TimeZone.getTimeZone(tz));
    return r[0] + " " + r[1];
  }

  @Test
  public void rangesRunFromTheFirstToTheLastInstantOfTheirDays() throws Exception
  {
    // Each end is the last nanosecond of its day, and UTC offsets print as Z.
    String end = "T23:59:59.999999999Z";
    assertEquals("2024-03-13T00:00Z 2024-03-13" + end, range(0, 0, "UTC"));
    assertEquals("2024-03-12T00:00Z 2024-03-12" + end, range(1, 0, "UTC"));
    // This week runs Sunday to Saturday around Wednesday 13 March, the US week.
    assertEquals("2024-03-10T00:00Z 2024-03-16" + end, range(2, 0, "UTC"));
    assertEquals("2024-03-03T00:00Z 2024-03-09" + end, range(3, 0, "UTC"));
    // Seven days back from 13 March is 6 March, and today is included, so the range spans eight
    // calendar days.
    assertEquals("2024-03-06T00:00Z 2024-03-13" + end, range(4, 0, "UTC"));
    assertEquals("2024-03-01T00:00Z 2024-03-31" + end, range(5, 0, "UTC"));
    assertEquals("2024-02-01T00:00Z 2024-02-29" + end, range(6, 0, "UTC"));
    // Thirty days back from 13 March crosses the leap February: 13 days reach 29 February and 17
    // more reach 12 February.
    assertEquals("2024-02-12T00:00Z 2024-03-13" + end, range(7, 0, "UTC"));
    // These are the three whole months before March (December, January and February), ending on
    // the leap day.
    assertEquals("2023-12-01T00:00Z 2024-02-29" + end, range(8, 0, "UTC"));
    assertEquals("2023-09-01T00:00Z 2024-02-29" + end, range(9, 0, "UTC"));
    // The year back starts the day after 13 March 2023, so the range covers exactly 366 days up to
    // today.
    assertEquals("2023-03-14T00:00Z 2024-03-13" + end, range(12, 0, "UTC"));
    // the day is the zone's at the clock's instant (the same day here); the zone gives its offset
    assertEquals("2024-03-13T00:00-04:00 2024-03-13T23:59:59.999999999-04:00", range(0, 0, "America/New_York"));
  }

  @Test
  public void daysAreTheCallersZonesDays() throws Exception
  {
    // 02:00 UTC on Wednesday 13 March 2024 is still Tuesday 12 March in Los Angeles
    TimeRangeFilterFactory f = new TimeRangeFilterFactory()
    {
      // Gives the fixed instant as wall time in whatever zone the JVM runs in, so the expected
      // days hold on any machine, provided the factory reads now() in that same default zone.
      public LocalDateTime now() { return LocalDateTime.ofInstant(Instant.parse("2024-03-13T02:00:00Z"), ZoneId.systemDefault()); }
    };
    assertEquals("2024-03-13T00:00Z", f.makeFilteredTimeRange(0, 1, TimeZone.getTimeZone("UTC"))[0].toString());
    // Daylight time began on 10 March 2024, so the offset is -07:00 and 02:00 UTC is 19:00 on the
    // 12th, whose midnight is the start of the range.
    assertEquals("2024-03-12T00:00-07:00", f.makeFilteredTimeRange(0, 1, TimeZone.getTimeZone("America/Los_Angeles"))[0].toString());
  }

  @Test
  public void modesKeepTheStartOrTheEndOnlyAndUnknownCodesThrow() throws Exception
  {
    // Mode 1 with code 1 keeps yesterday's start and nulls the end, and mode 2 does the reverse.
    assertEquals("2024-03-12T00:00Z null", range(1, 1, "UTC"));
    assertEquals("null 2024-03-12T23:59:59.999999999Z", range(1, 2, "UTC"));
    // fail() throws an AssertionError, which the catch does not take, so the test fails if no
    // exception is thrown.
    try { range(13, 0, "UTC"); fail(); } catch (UnsupportedTimeRangeException expected) { }
    try { range(0, 3, "UTC"); fail(); } catch (UnsupportedTimeRangeFilterException expected) { }
  }
}
