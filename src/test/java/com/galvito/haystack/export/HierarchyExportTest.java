/*
 * Tests hierarchy exports end to end. `exportOf` builds a folder of tagged, historized
 * NumericWritables, a hierarchy that queries them, and an export on a new connected device. `run`
 * invokes the export and waits until a new run has started and stopped. The tests then read the
 * device's records to check adds and updates, exclusion tags, id prefixes, time zone, the path for
 * older server versions, cancellation, server errors, debug-mode commits, and live status pushes.
 * The `once` helper hooks a counter slot so that an action runs in the middle of an export.
 */
package com.galvito.haystack.export;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.enums.BHaystackPrependIdEnum;
import com.galvito.haystack.server.BHaystackHierarchyExports;

import java.util.Arrays;

import javax.baja.control.BNumericWritable;
import javax.baja.control.trigger.BIntervalTriggerMode;
import javax.baja.hierarchy.BHierarchy;
import javax.baja.hierarchy.BQueryLevelDef;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMarker;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.tag.Id;
import javax.baja.timezone.BTimeZone;

import org.junit.Test;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HStr;

/** J19 hierarchy export and J21 live status push, through an export on a connected device. */
public class HierarchyExportTest
{
  /**
   * A folder "name" of NumericWritables tagged hs:point, hs:his, hs:dis and hs:(name), each with a
   * history ext and an out value; a hierarchy "(name)H" querying hs:(name); and its export on a
   * new connected device "(name)Dev".
   */
  static BHaystackHierarchyExport exportOf(String name, String... points) throws Exception
  {
    BComponent folder = new BComponent();
    station().add(name, folder);
    for (String p : points)
    {
      BNumericWritable pt = new BNumericWritable();
      folder.add(p, pt);
      // The folder-specific `hs:<name>` marker lets the hierarchy query pick only this folder's
      // points.
      for (String tag : new String[] { "point", "his", name }) pt.tags().set(Id.newId("hs:" + tag), BMarker.MARKER);
      pt.tags().set(Id.newId("hs:dis"), BString.make(name + " " + p));
      // The history extension makes each point historized, which the history export tests rely on.
      pt.add("historyExt", new BHistoryExt());
      // Setting 1 gives each point an out value, which appears on the server as `curVal` 1.
      pt.invoke(BNumericWritable.set, BDouble.make(1), null);
    }
    BHierarchy h = new BHierarchy();
    BQueryLevelDef q = new BQueryLevelDef();
    q.setQuery("hs:" + name);
    h.add("points", q);
    station().add(name + "H", h);
    BHaystackHierarchyExport ex = new BHaystackHierarchyExport();
    ex.setHierarchy(BOrd.make("hierarchy:/" + name + "H"));
    // A new device per export keeps each test's records on its own device.
    connectedDevice(name + "Dev").getExports().add("export", ex);
    return ex;
  }

  /** Invokes export and waits for the run to end. */
  static void run(BHaystackHierarchyExport ex)
  {
    // Both conditions are waited on: the start time must change (the run began) and `exporting`
    // must be false (it ended), so a check taken before the run starts does not pass early.
    BAbsTime before = ex.getHealth().getLastExportStart();
    ex.export();
    waitFor("export run", () -> !ex.getHealth().getLastExportStart().equals(before) && !ex.getHealth().getExporting());
  }

  static BNumericWritable point(String name, String p) { return (BNumericWritable)((BComponent)station().get(name)).get(p); }

  /**
   * With no prefix, the handle is the record id on the server.
   */
  static String handle(BComponent c) { return (String)c.getHandle(); }

  @Test
  public void exportAddsNewRecordsAndUpdatesThemOnTheNextRun() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("addUpd", "A1", "A2");
    BNumericWritable a1 = point("addUpd", "A1");
    a1.tags().set(Id.newId("hs:floor"), BMarker.MARKER);
    run(ex);
    assertEquals("", ex.getHealth().getLastExportFailCause());
    assertFalse(ex.getHealth().getLastExportSuccess().isNull());
    // For two points: 2 hierarchy elements, 2 encoded, 2 exported, 0 failed.
    assertEquals(Arrays.asList(2, 2, 2, 0), Arrays.asList(ex.getHierarchyElements(), ex.getEncoded(), ex.getExported(), ex.getFailed()));
    BHaystackDevice dev = ex.getDevice();
    HDict rec = dev.readById(HRef.make(handle(a1)));
    assertEquals("addUpd A1", rec.getStr("dis"));
    assertTrue(rec.has("floor") && rec.has("his") && rec.has("point"));
    assertEquals(HNum.make(1), rec.get("curVal"));

    a1.tags().set(Id.newId("hs:dis"), BString.make("Renamed"));
    // Removing the local tag must remove it from the server record too.
    a1.tags().removeAll(Id.newId("hs:floor"));
    run(ex);
    assertEquals(2, ex.getExported());
    HGrid all = dev.readAll("addUpd");
    // The second run updates the two records instead of adding more.
    assertEquals(2, all.numRows());
    rec = dev.readById(HRef.make(handle(a1)));
    assertEquals("Renamed", rec.getStr("dis"));
    assertFalse(rec.has("floor"));

    // the time trigger runs it too
    BAbsTime last = ex.getHealth().getLastExportStart();
    // A one-second interval makes the trigger run the export. It is set back to 15 minutes after.
    ex.getExecutionTime().setTriggerMode(BIntervalTriggerMode.make(BRelTime.makeSeconds(1)));
    waitFor("triggered run", () -> !ex.getHealth().getLastExportStart().equals(last));
    ex.getExecutionTime().setTriggerMode(BIntervalTriggerMode.make(BRelTime.makeMinutes(15)));
  }

  @Test
  public void exclusionTagsPrependIdAndTimeZoneShapeTheRows() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("shape", "S1");
    BNumericWritable s1 = point("shape", "S1");
    s1.tags().set(Id.newId("hs:floor"), BMarker.MARKER);
    s1.tags().set(Id.newId("hs:zone"), BMarker.MARKER);
    // `floor` is excluded on this export, and `zone` only in the exports container's global list,
    // which is not applied yet.
    ex.addExclusionTag(BString.make("floor"));
    ex.getExports().addExclusionTag(BString.make("zone"));
    // The custom prefix makes the id `siteA-` followed by the handle.
    ex.setPrependId(BHaystackPrependIdEnum.custom);
    ex.setPrependCustom("siteA");
    ex.setUseTimeZone(true);
    ex.setTimeZone(BTimeZone.make("America/New_York"));
    run(ex);
    HDict rec = ex.getDevice().readById(HRef.make("siteA-" + handle(s1)));
    assertFalse(rec.has("floor"));
    assertTrue(rec.has("zone"));
    // The record's `tz` carries the city part of the zone name.
    assertEquals("New_York", rec.getStr("tz"));

    // Once global exclusions are applied, `zone` is dropped as well, and ids take the station-name
    // prefix.
    ex.setUseGlobalExclusionTags(true);
    ex.setPrependId(BHaystackPrependIdEnum.stationName);
    run(ex);
    rec = ex.getDevice().readById(HRef.make(Sys.getStation().getStationName() + "-" + handle(s1)));
    assertTrue(rec.has("point"));
    assertFalse(rec.has("floor") || rec.has("zone"));
  }

  @Test
  public void serverVersionsBefore3_0_7ReadTheRecordsBackAndUpdateThem() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("v305", "V1");
    BHaystackDevice dev = ex.getDevice();
    // Reporting product version 3.0.5 sends the export down the older-server path, which reads the
    // records back.
    dev.setAbout(dev.getAbout().replace("productVersion:\"2.0\"", "productVersion:\"3.0.5\""));
    run(ex);
    // The second run must update the record added by the first run, leaving one row and no
    // failures.
    run(ex);
    assertEquals("", ex.getHealth().getLastExportFailCause());
    assertEquals(Arrays.asList(1, 0), Arrays.asList(ex.getExported(), ex.getFailed()));
    assertEquals(1, dev.readAll("v305").numRows());
  }

  @Test
  public void exclusionTagContainersSitUnderTheirOwnersAndOfferOnlyMarkerTags() throws Exception
  {
    // An exports container must not sit under a plain component; adding it there throws.
    try { new BComponent().add("exports", new BHaystackExports()); fail(); } catch (IllegalArgumentException expected) { }
    BHaystackHierarchyExports h = new BHaystackHierarchyExports();
    // The facets hold a non-marker `note` and a marker `bar`, and the removal picker offers only
    // `bar`.
    h.setGlobalExclusionTags(BFacets.make(BFacets.make("note", "x"), "bar", BMarker.MARKER));
    BEnumRange picker = ((BDynamicEnum)h.getActionParameterDefault(BHaystackHierarchyExports.removeExclusionTag)).getRange();
    assertEquals(1, picker.getOrdinals().length);
    assertEquals("bar", picker.getTag(0));
  }

  /** Runs r (on the export's thread) the first time slot of ex is set to a value other than 0. */
  private static void once(BHaystackHierarchyExport ex, Slot slot, Runnable r)
  {
    new Subscriber()
    {
      public void event(BComponentEvent e)
      {
        // A value above 0 means the counter was filled during this run.
        if (e.getSlot() == slot && ex.getInt((Property)slot) > 0)
        {
          // Unsubscribing before running r makes the action happen once only.
          unsubscribeAll();
          r.run();
        }
      }
    }.subscribe(ex);
  }

  @Test
  public void cancelServerErrorsAndDebugModeShowInHealthAndCounters() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("faults", "F1", "F2");
    BHaystackDevice dev = ex.getDevice();
    // Cancelling as soon as the element count is set stops the run at its first step, before
    // anything reaches the server.
    once(ex, BHaystackHierarchyExport.hierarchyElements, ex::cancel);
    run(ex);
    assertEquals("Export Cancelled At Step: 1", ex.getHealth().getLastExportFailCause());
    assertEquals(0, ex.getExported());
    assertEquals(0, dev.readAll("faults").numRows());

    run(ex);
    assertEquals(2, ex.getExported());
    // F1's record is removed on the server while the run encodes: the update is refused
    HGrid removeF1 = HGridBuilder.dictsToGrid(new HDict[] { new HDictBuilder().add("id", HRef.make(handle(point("faults", "F1")))).toDict() });
    Runnable remove = () -> { try { dev.commit(removeF1, "remove"); } catch (Exception e) { throw new RuntimeException(e); } };
    // The record is removed once encoding has counted rows, so the run's later update of F1 is
    // refused.
    once(ex, BHaystackHierarchyExport.encoded, remove);
    run(ex);
    assertTrue(ex.getHealth().getLastExportFailCause(), ex.getHealth().getLastExportFailCause().contains("Unknown rec"));

    // A clean run adds F1 again.
    run(ex);
    assertEquals(2, dev.readAll("faults").numRows());
    // debug mode commits the rows one at a time: only the removed one fails
    ex.getDebugMode().setEnabled(true);
    // The fail time is captured to show that a debug-mode run with one bad row does not record a
    // run failure.
    BAbsTime failTime = ex.getHealth().getLastExportFailTime();
    once(ex, BHaystackHierarchyExport.encoded, remove);
    run(ex);
    assertEquals(failTime, ex.getHealth().getLastExportFailTime());
    // Rows are committed one at a time, so F2 is exported and only F1 fails.
    assertEquals(Arrays.asList(1, 1), Arrays.asList(ex.getExported(), ex.getFailed()));
  }

  @Test
  public void outChangeOfAnExportedPointIsCommittedAsStatusUpdate() throws Exception
  {
    BHaystackHierarchyExport ex = exportOf("live", "L1", "L2");
    ex.setEnableSubscriptions(true);
    // the status push starts with the station (after a restart); each export's pusher keeps a driver thread
    driver().getThreadPool().setMaxThreads(16);
    Sys.stopStation();
    Sys.startStation(station());
    // The restart disconnects the device, so the test waits for it to reconnect before running.
    waitFor("device connected", () -> ex.getDevice().getState().isConnected());
    run(ex);
    assertEquals(2, ex.getSubscriptions());
    HRef l1 = HRef.make(handle(point("live", "L1"))), l2 = HRef.make(handle(point("live", "L2")));
    // L2's `mod` is kept to show that changing L1 does not touch L2's record.
    Object l2Mod = ex.getDevice().readById(l2).get("mod");

    point("live", "L1").invoke(BNumericWritable.set, BDouble.make(42), null);
    // The pushed `curVal` arrives as the string `42.0`.
    waitFor("status pushed", () -> HStr.make("42.0").equals(ex.getDevice().readById(l1).get("curVal")));
    assertEquals(l2Mod, ex.getDevice().readById(l2).get("mod"));

    // removing the export ends its pusher
    long pushers = pushers();
    ex.getExports().remove(ex);
    // Removing the export ends its pusher thread, so the count drops below the earlier value.
    waitFor("pusher ended", () -> pushers() < pushers);
  }

  /** The threads running an export's status pusher. */
  private static long pushers()
  {
    // Counts the live threads whose stack has a frame from a class ending in
    // `$SubscriptionUpdater`.
    return Thread.getAllStackTraces().values().stream()
        .filter(st -> Arrays.stream(st).anyMatch(f -> f.getClassName().endsWith("$SubscriptionUpdater"))).count();
  }
}
