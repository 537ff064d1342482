package com.galvito.haystack.history;

import static org.junit.Assert.*;

import com.galvito.haystack.history.ui.BGalvitoTimeRangeFe;

import java.util.Arrays;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.ui.BListDropDown;

import org.junit.Test;

/** J34: the time range field editor on BGalvitoTimeRange values, and the parsing under it. */
public class TimeRangeTest
{
  /** Every form the editor writes: the fixed ranges, count and unit, from..., start;end. */
  private static final String[] WRITTEN = { "null", "today", "yesterday", "thisWeek", "lastWeek",
      "thisMonth", "lastMonth", "thisYear", "lastYear", "weekToDate", "monthToDate", "yearToDate",
      "current1minutes", "previous3hours", "next2days", "previous2weeks", "current1months", "next5years",
      "fromDay-P7DToNow", "fromMinuteToNow", "fromMonthToP1M", "fromWeekP14DTo-P7D",
      "fromHour-PT3HToPT30M", "fromYear-P1YTo-P2M", "fromDay-P7DToP1D",
      "2024-01-02T03:04:05.000Z;2024-02-02T00:00:00.000Z" };

  @Test
  public void editorSavesEveryEncodingItLoads() throws Exception
  {
    for (String s : WRITTEN)
    {
      BGalvitoTimeRangeFe fe = new BGalvitoTimeRangeFe();
      fe.loadValue(BGalvitoTimeRange.make(s));
      assertEquals(s, fe.saveValue().toString(null));
    }
  }

  @Test
  public void textThatIsNotAnEncodingShowsAsAnError() throws Exception
  {
    for (String s : new String[] { "garbage", "fromX", "previousxdays", "a;b", "tomorrow" })
    {
      BGalvitoTimeRangeFe fe = new BGalvitoTimeRangeFe();
      fe.loadValue(BString.make(s));
      BListDropDown typeEd = (BListDropDown)((BComponent)fe.get("content")).getChildComponents()[0];
      assertEquals("Error: " + s, typeEd.getSelectedItem());
    }
  }

  @Test
  public void parsePartsSplitsEachForm()
  {
    assertEquals(Arrays.asList("all"), Arrays.asList(BGalvitoTimeRange.parseParts("all")));
    assertEquals(Arrays.asList("yearToDate"), Arrays.asList(BGalvitoTimeRange.parseParts("yearToDate")));
    assertEquals(Arrays.asList("previous", "3", "days"), Arrays.asList(BGalvitoTimeRange.parseParts("previous3days")));
    assertEquals(Arrays.asList("from", "Day", "-P7D", "To", "Now"), Arrays.asList(BGalvitoTimeRange.parseParts("fromDay-P7DToNow")));
    assertEquals(Arrays.asList("from", "Month", "To", "P1M"), Arrays.asList(BGalvitoTimeRange.parseParts("fromMonthToP1M")));
    assertEquals(Arrays.asList("timeRange", "2024-01-02T03:04:05.000Z", "2024-02-02T00:00:00.000Z"),
        Arrays.asList(BGalvitoTimeRange.parseParts("2024-01-02T03:04:05.000Z;2024-02-02T00:00:00.000Z")));
    assertSame(BGalvitoTimeRange.NULL, BGalvitoTimeRange.make("null"));
    for (String bad : new String[] { "", "garbage", "current", "previous3", "previous3fortnights", "fromDayTo",
        "fromDayToP", "fromTodayToNow", "fromDayP1XToNow", "x;2024-01-01T00:00:00.000Z" })
    {
      try { BGalvitoTimeRange.parseParts(bad); fail(bad); } catch (IllegalArgumentException expected) { }
    }
  }

  @Test
  public void durationReadsEachField()
  {
    Duration d = Duration.make("-P1Y2M3DT4H5M");
    assertTrue(d.negative);
    assertEquals(Arrays.asList(1, 2, 3, 4, 5), Arrays.asList(d.years, d.months, d.days, d.hours, d.minutes));
    d = Duration.make("PT30M");
    assertFalse(d.negative);
    assertEquals(Arrays.asList(0, 0, 0, 0, 30), Arrays.asList(d.years, d.months, d.days, d.hours, d.minutes));
    assertEquals(14, Duration.make("P14D").days);
    for (String bad : new String[] { "", "P", "-P", "7D", "P7", "PT3D", "P3H", "P1D2" })
    {
      try { Duration.make(bad); fail(bad); } catch (IllegalArgumentException expected) { }
    }
  }
}
