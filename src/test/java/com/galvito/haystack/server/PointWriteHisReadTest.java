/*
 * Exercises pointWrite and hisRead on station points over HTTP, along with the localDevice's
 * hisRead options: the time range filter, the time zone override, the primary history, merge, the
 * algorithm and their licence gating. point() adds a NumericWritable, with a history extension if
 * asked. record() sets level 10 several times so each value is logged. vals() reads the last hour
 * back as a list string. The filter and time zone test restores its options in finally blocks.
 */
package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static com.galvito.haystack.server.AlarmWatchTest.*;
import static org.junit.Assert.*;

import com.galvito.haystack.device.ops.BHaystackHisReadOp;
import com.galvito.haystack.enums.BHistoryTimeRangeEnum;
import com.galvito.haystack.enums.BHistoryTimeRangeFilterEnum;
import com.galvito.haystack.history.BHistoryFilterOptions;
import com.galvito.haystack.history.BHistoryTimeRangeFilterOptions;

import java.util.ArrayList;
import java.util.List;

import javax.baja.control.BNumericWritable;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDynamicEnum;
import javax.baja.tag.Tag;
import javax.baja.timezone.BTimeZone;

import org.junit.Test;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HGrid;
import org.projecthaystack.HNum;
import org.projecthaystack.HTimeZone;

/** J27 pointWrite and J28 hisRead on the station's localDevice over HTTP. */
public class PointWriteHisReadTest
{
  static BNumericWritable point(String name, boolean history)
  {
    connectedNetwork();
    BNumericWritable p = new BNumericWritable();
    if (history) p.add("historyExt", new BHistoryExt());
    station().add(name, p);
    return p;
  }

  static HGrid write(BNumericWritable p, int level, String val) throws Exception
  {
    // Leaving out val releases the level instead of writing it.
    return call("pointWrite", "ver:\"3.0\"\nid,level" + (val == null ? "" : ",val") + "\n" + id(p) + "," + level + (val == null ? "" : "," + val) + "\n");
  }

  static HGrid hisRead(BNumericWritable p, String range) throws Exception
  {
    // The range is sent as a Zinc string, either a single date or a dateTime start.
    return call("hisRead", "ver:\"3.0\"\nid,range\n" + id(p) + ",\"" + range + "\"\n");
  }

  /** A range from an hour ago up to now, as a Zinc dateTime. */
  static String recent() { return HDateTime.make(System.currentTimeMillis() - 3600000, HTimeZone.UTC).toZinc(); }

  /** Sets the point's level 10 to each value in turn, a few ms apart, so each gets its own history record. */
  static void record(BNumericWritable p, double... vals) throws Exception
  {
    for (double v : vals) { p.set("in10", new BStatusNumeric(v)); Thread.sleep(5); }
  }

  static String vals(BNumericWritable p) throws Exception
  {
    HGrid g = hisRead(p, recent());
    List<Double> vals = new ArrayList<>();
    // Each row's val is an HNum, and only its double is collected.
    for (int i = 0; i < g.numRows(); i++) vals.add(((HNum)g.row(i).get("val")).val);
    return vals.toString();
  }

  @Test
  public void pointWriteWritesAndReleasesLevelsAndListsAllSeventeen() throws Exception
  {
    BNumericWritable p = point("pw", false);
    // Levels are written in this mixed order to show that the reply's row order does not depend on
    // write order.
    int[] levels = { 1, 8, 17, 5 };
    for (int level : levels)
    {
      // Each level gets ten times its number, so level 8 holds 80.
      HGrid g = write(p, level, "" + level * 10);
      // The reply always lists all 17 levels, with row i holding level i+1.
      assertEquals(17, g.numRows());
      for (int i = 0; i < 17; i++) assertEquals(i + 1, g.row(i).getInt("level"));
      assertEquals(level * 10, g.row(level - 1).getDouble("val"), 0);
    }
    // Out follows level 1, the highest priority written, at 10.
    assertEquals(10, p.getOut().getValue(), 0);
    // Level 17 is the fallback slot, so it holds 170.
    assertEquals("170.0 {ok}", p.get("fallback").toString());
    for (int level : levels)
    {
      assertFalse(level + " reads back released", write(p, level, null).row(level - 1).has("val"));
      // A released level reads null: level 17 in fallback, the others in their inN slot.
      assertTrue(level + " released", ((BStatusNumeric)p.get(level == 17 ? "fallback" : "in" + level)).getStatus().isNull());
    }
    assertTrue(p.getOut().getStatus().isNull());
    // A component that is not a writable point gets an err row.
    assertTrue(call("pointWrite", "ver:\"3.0\"\nid\n" + id(station()) + "\n").row(0).has("err"));
  }

  @Test
  public void hisReadReadsTheRangeWithTimeRangeFilterAndTimeZoneOverride() throws Exception
  {
    BNumericWritable p = point("hr", true);
    record(p, 1, 2, 3);
    HGrid g = hisRead(p, recent());
    assertEquals(3, g.numRows());
    assertEquals(2, ((HNum)g.row(1).get("val")).val, 0);
    // hisStart in the meta equals the first record's timestamp.
    assertEquals(g.row(0).get("ts"), g.meta().get("hisStart"));
    // A range within 2000 holds none of the records just written.
    assertEquals(0, hisRead(p, "2000-01-01").numRows());

    BHaystackHisReadOp op = network().getLocalDevice().getOps().getHisRead();
    BHistoryTimeRangeFilterOptions f = op.getHistoryOptions().getTimeRangeFilter();
    f.setTimeRange(BHistoryTimeRangeEnum.pastWeek);
    f.setEnabled(true);
    try
    {
      // With the filter enabled, its past-week range replaces the requested 2000 range, so the
      // three recent records come back.
      assertEquals(3, hisRead(p, "2000-01-01").numRows());
      f.setTimeRange(BHistoryTimeRangeEnum.lastYear);
      // Last year's range ends before the records, so none are returned.
      assertEquals(0, hisRead(p, recent()).numRows());
      f.setTimeRangeFilter(BHistoryTimeRangeFilterEnum.limitTimeRangeStartOnly);
      // Start-only keeps last year's start but drops its end (null, as in the factory test), so
      // today's records are inside again.
      assertEquals(3, hisRead(p, recent()).numRows());
    }
    finally { f.setEnabled(false); }

    op.setTimeZone(BTimeZone.make("America/New_York"));
    op.setOverrideTimeZone(true);
    try
    {
      // With the override set, timestamps are given in New York time.
      HGrid ny = hisRead(p, recent());
      HDateTime ts = (HDateTime)ny.row(0).get("ts");
      assertEquals("New_York", ts.tz.name);
      // Only the zone changes. Each timestamp keeps the instant it had in the UTC read g.
      assertEquals(((HDateTime)g.row(0).get("ts")).millis(), ts.millis());
    }
    finally { op.setOverrideTimeZone(false); }
  }

  @Test
  public void hisReadPrimaryAlgorithmAndLicenceGatedMerge() throws Exception
  {
    // hm's own history and, by its history tag, the newer history of hm2
    BNumericWritable p = point("hm", true), other = point("hm2", true);
    record(p, 1, 2);
    record(other, 10);
    // The history tag names hm2's history by station and name, so hm's reads can see a second
    // history.
    p.tags().set(Tag.newTag("n:history", "/" + station().getStationName() + "/hm2"));
    BHistoryFilterOptions o = network().getLocalDevice().getOps().getHisRead().getHistoryOptions();

    // By default only the history with the newest record is read: hm2's 10, recorded after hm's
    // values.
    assertEquals("most recent history only", "[10.0]", vals(p));
    o.setPrimaryHistory(BDynamicEnum.make(1, o.getPrimaryHistory().getRange()));
    // Primary history ordinal 1 finds no remote history and falls back to the local one, which is
    // still hm2's here.
    assertEquals("no remote history: the local one", "[10.0]", vals(p));
    o.setMerge(true);
    // Merged output puts the newest history first, then hm's own values in time order.
    assertEquals("merged, newest history first", "[10.0, 1.0, 2.0]", vals(p));
    o.setAlgorithm(BDynamicEnum.make(1, o.getAlgorithm().getRange()));
    assertEquals("most recent local and remote", "[10.0]", vals(p));
    // Restores algorithm 0, so the licence check below sees the merge setting alone.
    o.setAlgorithm(BDynamicEnum.make(0, o.getAlgorithm().getRange()));

    // a changed connection count leaves the demo state: merge is ignored
    driver().getLicense().setConnections(3);
    assertEquals("Restart required", driver().getLicense().getState());
    // Outside the demo state the merge option is ignored, and the read returns the newest history
    // alone.
    assertEquals("[10.0]", vals(p));
  }
}
