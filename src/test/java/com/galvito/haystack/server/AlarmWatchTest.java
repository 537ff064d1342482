/*
 * Checks that station alarms routed to an alarm class reach a BHaystackAlarmWatch linked to it,
 * both through watchSub and watchPoll over HTTP and through the watch's own getters. A BLink from
 * the class's "alarm" topic to the watch's "routeAlarm" action does the linking. Alarms queue in
 * the watch until a watchPoll or encodeAlarms reads them, and that read empties the queue. The
 * static helpers call, id, d, linkedWatch and route are shared with InvokeCommitTest and
 * PointWriteHisReadTest by static import.
 */
package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.alarm.BHaystackAlarmWatch;
import com.galvito.haystack.util.BHaystackTagUtil;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.control.BNumericWritable;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Sys;
import javax.baja.util.BUuid;

import org.junit.Test;
import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.io.HZincReader;

/** J29 alarm watch: a station alarm routed to the alarm class reaches a watchPoll of the watch. */
public class AlarmWatchTest
{
  /**
   * http sends the op with the Zinc request body. A null third argument, the Accept value, returns
   * Zinc, as replyFormatFollowsAccept shows.
   */
  static HGrid call(String op, String zinc) throws Exception { return new HZincReader(http(op, zinc, null)).readGrid(); }

  static String id(BComponent c) { return "@" + station().getStationName() + "-" + c.getHandleOrd().toString().substring(2); }

  /**
   * Reads a nested dict value, for the alarms → alarm0 → alarmData chains below.
   */
  static HDict d(HDict dict, String name) { return (HDict)dict.get(name); }

  @Test
  public void aRoutedStationAlarmReachesTheNextWatchPoll() throws Exception
  {
    connectedNetwork();
    // the user adds the watch under the localDevice and links the alarm class's alarm topic to it
    BHaystackAlarmWatch watch = new BHaystackAlarmWatch();
    network().getLocalDevice().add("alarmWatch", watch);
    // The link is enabled (true), so every alarm the default class routes fires the watch's
    // routeAlarm action.
    watch.add("alarmLink", new BLink(BOrd.make("station:|slot:/Services/AlarmService/defaultAlarmClass"), "alarm", "routeAlarm", true));
    BNumericWritable boiler = new BNumericWritable();
    station().add("boiler", boiler);

    // The watchId comes back in the reply meta, and every later poll must name it.
    String w = call("watchSub", "ver:\"3.0\" watchDis:\"alarms\" lease:1min\nid\n" + id(watch) + "\n").meta().getStr("watchId");
    // Subscription of the watch component happens after the reply, so the test waits before the
    // first poll.
    waitFor("watch subscribed", () -> watch.isSubscribed());
    // The first poll returns one row for the watch, with an empty alarms dict since nothing has
    // been routed yet.
    HGrid first = call("watchPoll", "ver:\"3.0\" watchId:\"" + w + "\"\nempty\n");
    assertEquals(1, first.numRows());
    assertTrue(d(first.row(0), "alarms").isEmpty());

    BAlarmRecord rec = new BAlarmRecord(BUuid.make());
    rec.setTimestamp(BAbsTime.now());
    rec.setSource(BOrdList.make(boiler.getNavOrd()));
    rec.setAlarmData(BFacets.make("msgText", "Boiler high"));
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).routeAlarm(rec);
    // routeAlarm reaches the watch through the link before returning, so the queue holds the alarm
    // right away.
    assertEquals(1, watch.getAlarmsInQueue());

    HGrid g = HGrid.EMPTY;
    // Polls up to 100 times 20 ms apart, about two seconds. A poll with no change returns an empty
    // grid, and the loop stops at the first one that carries the alarm.
    for (int i = 0; i < 100 && g.isEmpty(); i++, Thread.sleep(20))
      g = call("watchPoll", "ver:\"3.0\" watchId:\"" + w + "\"\nempty\n");
    assertEquals(1, g.numRows());
    // Alarms are keyed alarm0, alarm1 and so on in the alarms dict.
    HDict alarm = d(d(g.row(0), "alarms"), "alarm0");
    assertEquals(rec.getUuid().toString(), d(alarm, "alarmData").getStr("uuid"));
    // alarmData appears twice: the outer dict describes the record, and its inner alarmData holds
    // the record's facets, such as msgText.
    assertEquals("Boiler high", d(d(alarm, "alarmData"), "alarmData").getStr("msgText"));
    assertEquals("slot:/boiler", d(alarm, "sourceData").getStr("slotPath"));
    // The poll that returned the alarm also removed it from the watch's queue.
    assertEquals(0, watch.getAlarmsInQueue());
  }

  /** A watch under the localDevice linked to its own alarm class (made here), so other tests' alarms stay out. */
  static BHaystackAlarmWatch linkedWatch(String name)
  {
    // The network must be connected before the watch is added under its localDevice.
    connectedNetwork();
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).add(name + "Class", new BAlarmClass());
    BHaystackAlarmWatch watch = new BHaystackAlarmWatch();
    network().getLocalDevice().add(name, watch);
    watch.add("alarmLink", new BLink(BOrd.make("station:|slot:/Services/AlarmService/" + name + "Class"), "alarm", "routeAlarm", true));
    return watch;
  }

  static BAlarmRecord route(String alarmClass, BComponent source, String msg)
  {
    BAlarmRecord rec = new BAlarmRecord(BUuid.make());
    rec.setTimestamp(BAbsTime.now());
    rec.setSource(BOrdList.make(source.getNavOrd()));
    rec.setAlarmData(BFacets.make("msgText", msg));
    // Naming the alarm class sends the record to that class instead of the default one.
    rec.setAlarmClass(alarmClass);
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).routeAlarm(rec);
    return rec;
  }

  @Test
  public void routedAlarmsAreReturnedAsRecordsTooAndOneReadClearsBothForms() throws Exception
  {
    BHaystackAlarmWatch watch = linkedWatch("recordWatch");
    BNumericWritable chiller = new BNumericWritable();
    station().add("chiller", chiller);
    BAlarmRecord rec = route("recordWatchClass", chiller, "Chiller trip");
    // getAlarms(false) leaves the record queued, since encodeAlarms still finds it afterwards.
    BAlarmRecord[] records = watch.getAlarms(false);
    assertEquals(1, records.length);
    assertEquals(rec.getUuid(), records[0].getUuid());
    // Encoding with true clears the queue, so both the record and encoded getters return nothing
    // afterwards.
    HDict alarms = BHaystackTagUtil.encodeAlarms(watch, true, null);
    assertEquals("Chiller trip", d(d(d(alarms, "alarm0"), "alarmData"), "alarmData").getStr("msgText"));
    assertEquals(0, watch.getAlarms(false).length);
    assertEquals(0, watch.getEncodedAlarms(false).length);
    assertEquals(0, watch.getAlarmsInQueue());
  }

  @Test
  public void anAlarmWhoseSourceIsGoneIsStillReportedWithTheOthers() throws Exception
  {
    BHaystackAlarmWatch watch = linkedWatch("goneWatch");
    BNumericWritable pump = new BNumericWritable(), fan = new BNumericWritable();
    station().add("pump", pump);
    station().add("fan", fan);
    String w = call("watchSub", "ver:\"3.0\" watchDis:\"gone\" lease:1min\nid\n" + id(watch) + "\n").meta().getStr("watchId");
    waitFor("watch subscribed", () -> watch.isSubscribed());
    // The first poll of a fresh subscription has an empty alarms dict.
    assertTrue(d(call("watchPoll", "ver:\"3.0\" watchId:\"" + w + "\"\nempty\n").row(0), "alarms").isEmpty());

    route("goneWatchClass", pump, "Pump fault");
    // The pump is removed after its alarm is routed, so encoding later finds no source component.
    station().remove("pump");
    route("goneWatchClass", fan, "Fan fault");
    HGrid g = HGrid.EMPTY;
    // Polls the same way as above until a non-empty grid arrives.
    for (int i = 0; i < 100 && g.isEmpty(); i++, Thread.sleep(20))
      g = call("watchPoll", "ver:\"3.0\" watchId:\"" + w + "\"\nempty\n");
    // A missing source must not turn the reply into an error grid.
    assertFalse(g.isErr());
    HDict alarms = d(g.row(0), "alarms");
    // Both alarms are reported, the one with the missing source included.
    assertEquals(2, alarms.toMap().size());
    for (int i = 0; i < 2; i++)
    {
      HDict alarm = d(alarms, "alarm" + i);
      // Key order is not relied on, so each alarm is identified by its message.
      boolean isFan = d(d(alarm, "alarmData"), "alarmData").getStr("msgText").equals("Fan fault");
      // Only the fan alarm, whose source still exists, carries sourceData and targetData.
      assertEquals(isFan, alarm.has("sourceData"));
      assertEquals(isFan, alarm.has("targetData"));
    }
  }
}
