/*
 * Tests history export and merging. `history` writes numeric records straight into the station's
 * history database, and `set` gives a point a new out value that its history extension records.
 * `pastHisEnd` waits past the server record's `hisEnd`, so the next run has new records to send.
 * The tests use `exportOf` and `run` from the hierarchy tests, then check the history counters and
 * the server record's `hisSize`, `hisEnd`, `dis` and `curVal`. They also call
 * `BHistoryUtil.mergeHistories` and `getRecords` directly and check the history merger's device
 * picks.
 */
package com.galvito.haystack.export;

import static com.galvito.haystack.TestStation.*;
import static com.galvito.haystack.export.HierarchyExportTest.*;
import static org.junit.Assert.*;

import com.galvito.haystack.enums.BHistoryTimeRangeEnum;
import com.galvito.haystack.history.BHistoryFilterOptions;
import com.galvito.haystack.history.BHistoryUtil;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.LinkedList;

import javax.baja.control.BNumericWritable;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.tag.Id;

import org.junit.Test;
import org.projecthaystack.HDict;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HTimeZone;

/** J20 history export, J22 history merger, and BHistoryUtil over histories the station made. */
public class HistoryExportTest
{
  /** A history of device/name in the station's history database holding value v at each of millis. */
  static BIHistory history(String device, String name, double v, long... millis)
  {
    // The connection comes from the history service's database, so the station must be running.
    HistorySpaceConnection c = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null);
    BIHistory h = c.createHistory(new BHistoryConfig(BHistoryId.make(device, name), BNumericTrendRecord.TYPE.getTypeSpec()));
    // Each record gets value v, status ok, and one of the given times in millis.
    for (long t : millis) c.append(h, new BNumericTrendRecord(BAbsTime.make(t), v, BStatus.ok));
    return h;
  }

  static void set(BNumericWritable p, double v) throws Exception
  {
    // The wait also keeps the new value's timestamp distinct from the previous record's.
    Thread.sleep(5); // one history record per millisecond
    p.invoke(BNumericWritable.set, BDouble.make(v), null);
  }

  static HDict rec(BHaystackHierarchyExport ex, String folder, String point)
  {
    return ex.getDevice().readById(HRef.make((String)point(folder, point).getHandle()));
  }

  /** Waits until the second after the record's hisEnd has begun: the next run sends what comes after. */
  static void pastHisEnd(HDict rec) throws Exception
  {
    // Rounds up to the next whole second: a `hisEnd` of 3400 ms gives 3000 plus 1000, so 4000.
    // `max(0, ...)` avoids a negative sleep, and 20 ms is added after.
    long next = (((HDateTime)rec.get("hisEnd")).millis() / 1000 + 1) * 1000;
    Thread.sleep(Math.max(0, next - System.currentTimeMillis()) + 20);
  }

  @Test
  public void historiesAreWrittenFromAfterTheRecordsHisEnd() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("hisExp", "H1");
    BNumericWritable h1 = point("hisExp", "H1");
    set(h1, 2);
    run(ex);
    // `hisSize` 2 comes from the value 1 set by `exportOf` plus the value 2 set here.
    assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(ex.getHistoriesResolved(), ex.getHistoriesExported(), ex.getHistoriesFailed()));
    HDict rec = rec(ex, "hisExp", "H1");
    assertEquals(2, rec.getInt("hisSize"));

    // With no records after `hisEnd`, nothing is exported.
    run(ex);
    assertEquals(0, ex.getHistoriesExported());
    pastHisEnd(rec);
    set(h1, 3);
    run(ex);
    assertEquals(1, ex.getHistoriesExported());
    assertEquals(3, rec(ex, "hisExp", "H1").getInt("hisSize"));
  }

  @Test
  public void historyOnlyModeSendsHistoriesAndStatusButNoTags() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("hisOnly", "O1");
    BNumericWritable o1 = point("hisOnly", "O1");
    run(ex);
    pastHisEnd(rec(ex, "hisOnly", "O1"));
    // The `dis` change must not reach the server in history-only mode.
    o1.tags().set(Id.newId("hs:dis"), BString.make("Changed"));
    set(o1, 5);
    ex.setExportHistoriesOnly(true);
    run(ex);
    HDict rec = rec(ex, "hisOnly", "O1");
    assertEquals("hisOnly O1", rec.getStr("dis"));
    // Status tags are still sent with the history, so `curVal` becomes 5.0.
    assertEquals("5.0", rec.getStr("curVal"));
    assertEquals(2, rec.getInt("hisSize"));

    pastHisEnd(rec);
    set(o1, 6);
    // With status tags turned off, `curVal` stays 5.0 while the history gains its third record.
    ex.setIncludeStatusTagsWithHistories(false);
    run(ex);
    rec = rec(ex, "hisOnly", "O1");
    assertEquals("5.0", rec.getStr("curVal"));
    assertEquals(3, rec.getInt("hisSize"));
  }

  @Test
  public void mergeAndTimeRangeFilterChooseTheRecords() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("merged", "M1");
    // Yesterday at noon in the system zone, so it falls within the yesterday range.
    long yesterdayNoon = LocalDate.now().minusDays(1).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    history("remoteSt", "M1", 10, yesterdayNoon);
    // The `hs:history` tag points to the other history. Without merge, the point's own history has
    // nothing from yesterday, so the history is resolved but not exported.
    point("merged", "M1").tags().set(Id.newId("hs:history"), BString.make("/remoteSt/M1"));
    ex.getHistoryOptions().getTimeRangeFilter().setEnabled(true);
    ex.getHistoryOptions().getTimeRangeFilter().setTimeRange(BHistoryTimeRangeEnum.yesterday);
    run(ex);
    assertEquals(Arrays.asList(1, 0), Arrays.asList(ex.getHistoriesResolved(), ex.getHistoriesExported()));

    // Merge adds the remote record, so the server holds one record ending at yesterday noon.
    ex.getHistoryOptions().setMerge(true);
    run(ex);
    HDict rec = rec(ex, "merged", "M1");
    assertEquals(1, rec.getInt("hisSize"));
    assertEquals(yesterdayNoon, ((HDateTime)rec.get("hisEnd")).millis());

    // Widening to today adds the point's own record, for 2 in all.
    ex.getHistoryOptions().getTimeRangeFilter().setTimeRange(BHistoryTimeRangeEnum.today);
    run(ex);
    rec = rec(ex, "merged", "M1");
    assertEquals(2, rec.getInt("hisSize"));
  }

  @Test
  public void mergeHistoriesKeepsTheFirstHistorysRecordsThenNewTimesInOrder() throws Exception
  {
    // Called for its side effect of having a running station for the history service.
    station();
    // The first history has 3000 and 1000; the second has 500, 1000 and 2000.
    BIHistory first = history("mergeA", "x", 1, 3000, 1000), second = history("mergeB", "x", 2, 500, 1000, 2000);
    HHisItem[] items = new BHistoryUtil().mergeHistories(new LinkedList<>(Arrays.asList(first, second)), null, null,
        java.util.TimeZone.getTimeZone("UTC"), new BHistoryFilterOptions().getTimeRangeFilter());
    long[] ts = Arrays.stream(items).mapToLong(i -> i.ts.millis()).toArray();
    // The first history's records come in time order (1000, 3000). Then the second's times not
    // already present follow in its order (500, 2000); its 1000 is dropped.
    assertArrayEquals(new long[] { 1000, 3000, 500, 2000 }, ts);
    assertEquals(HNum.make(1), items[0].val);
    assertEquals(HNum.make(2), items[2].val);
  }

  @Test
  public void getRecordsOnAFreshInstanceReadsTheHistory() throws Exception
  {
    station();
    BHistoryConfig config = history("freshSt", "r", 4, 1000, 2000).getConfig();
    HTimeZone utc = HTimeZone.make("UTC");
    // Both calls read the two records, given an empty dict and a null fourth argument.
    assertEquals(2, new BHistoryUtil().getRecords(HDict.EMPTY, utc, config, null).length);
    assertEquals(2, new BHaystackHierarchyExport().getRecords(HDict.EMPTY, utc, config, null).length);
  }

  @Test
  public void mergerListsTheHistoryDevicesAndFaultsWhenBothPicksAreTheSame() throws Exception
  {
    // No points are needed; only the merger's device lists matter here.
    BHaystackHierarchyExport ex = exportOf("merger");
    history("otherSt", "y", 1, 1000);
    BHaystackExportHistoryMerger m = new BHaystackExportHistoryMerger();
    ex.add("merger", m);
    // `update` fills the device ranges. With both picks equal, the merger is in fault.
    m.update();
    assertTrue(m.getPrimaryHistoryDevice().getRange().isTag("otherSt"));
    assertTrue(m.getStatus().isFault());
    assertEquals("Primary and Secondary device must be different", m.getFailCause());

    // Picking otherSt as the secondary makes the two picks differ and clears the fault.
    m.setSecondaryHistoryDevice(javax.baja.sys.BDynamicEnum.make(m.getSecondaryHistoryDevice().getRange().get("otherSt")));
    assertTrue(m.getStatus().isOk());
    assertEquals("", m.getFailCause());
  }
}
