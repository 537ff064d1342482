/*
 * Round-trips every encoding the BGalvitoTimeRange field editor writes through loadValue and
 * saveValue. It also checks that a readonly editor disables the from-sign widget, and that text
 * which is not an encoding shows as an error in the type drop-down. The tests reach into the
 * editor's "content" component by child index, with 0 as the type drop-down and 6 as the from-sign
 * widget, so reordering those children breaks them.
 */
package com.galvito.haystack.history;

import static org.junit.Assert.*;

import com.galvito.haystack.history.ui.BGalvitoTimeRangeFe;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;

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
    // A fresh editor for each string keeps state from an earlier load out of the next save.
    for (String s : WRITTEN)
    {
      BGalvitoTimeRangeFe fe = new BGalvitoTimeRangeFe();
      fe.loadValue(BGalvitoTimeRange.make(s));
      // toString(null) gives the encoded text, so equality means the load and save lose nothing,
      // including the sign and unit parts of the from...To forms.
      assertEquals(s, fe.saveValue().toString(null));
    }
  }

  @Test
  public void readonlyEditorKeepsTheFromSignOff() throws Exception
  {
    BGalvitoTimeRangeFe fe = new BGalvitoTimeRangeFe();
    fe.setReadonly(true);
    fe.loadValue(BGalvitoTimeRange.make("fromDay-P7DToNow"));
    // Child 6 of the editor's content is the sign widget of the "from" offset, "-" in "-P7D".
    BWidget fromSign = (BWidget)((BComponent)fe.get("content")).getChildComponents()[6];
    assertFalse(fromSign.isEnabled());
  }

  @Test
  public void textThatIsNotAnEncodingShowsAsAnError() throws Exception
  {
    for (String s : new String[] { "garbage", "fromX", "previousxdays", "a;b", "tomorrow" })
    {
      BGalvitoTimeRangeFe fe = new BGalvitoTimeRangeFe();
      // Loads the raw text as a BString instead of a parsed BGalvitoTimeRange, so the editor
      // itself must detect each malformed form, including a prefix without its rest and an unknown
      // fixed range.
      fe.loadValue(BString.make(s));
      BListDropDown typeEd = (BListDropDown)((BComponent)fe.get("content")).getChildComponents()[0];
      assertEquals("Error: " + s, typeEd.getSelectedItem());
    }
  }
}
