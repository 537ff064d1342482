package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.alarm.BHaystackAlarmWatch;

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
  static HGrid call(String op, String zinc) throws Exception { return new HZincReader(http(op, zinc, null)).readGrid(); }

  static String id(BComponent c) { return "@" + station().getStationName() + "-" + c.getHandleOrd().toString().substring(2); }

  static HDict d(HDict dict, String name) { return (HDict)dict.get(name); }

  @Test
  public void aRoutedStationAlarmReachesTheNextWatchPoll() throws Exception
  {
    connectedNetwork();
    // the user adds the watch under the localDevice and links the alarm class's alarm topic to it
    BHaystackAlarmWatch watch = new BHaystackAlarmWatch();
    network().getLocalDevice().add("alarmWatch", watch);
    watch.add("alarmLink", new BLink(BOrd.make("station:|slot:/Services/AlarmService/defaultAlarmClass"), "alarm", "routeAlarm", true));
    BNumericWritable boiler = new BNumericWritable();
    station().add("boiler", boiler);

    String w = call("watchSub", "ver:\"3.0\" watchDis:\"alarms\" lease:1min\nid\n" + id(watch) + "\n").meta().getStr("watchId");
    waitFor("watch subscribed", () -> watch.isSubscribed());
    HGrid first = call("watchPoll", "ver:\"3.0\" watchId:\"" + w + "\"\nempty\n");
    assertEquals(1, first.numRows());
    assertTrue(d(first.row(0), "alarms").isEmpty());

    BAlarmRecord rec = new BAlarmRecord(BUuid.make());
    rec.setTimestamp(BAbsTime.now());
    rec.setSource(BOrdList.make(boiler.getNavOrd()));
    rec.setAlarmData(BFacets.make("msgText", "Boiler high"));
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).routeAlarm(rec);
    assertEquals(1, watch.getAlarmsInQueue());

    HGrid g = HGrid.EMPTY;
    for (int i = 0; i < 100 && g.isEmpty(); i++, Thread.sleep(20))
      g = call("watchPoll", "ver:\"3.0\" watchId:\"" + w + "\"\nempty\n");
    assertEquals(1, g.numRows());
    HDict alarm = d(d(g.row(0), "alarms"), "alarm0");
    assertEquals(rec.getUuid().toString(), d(alarm, "alarmData").getStr("uuid"));
    assertEquals("Boiler high", d(d(alarm, "alarmData"), "alarmData").getStr("msgText"));
    assertEquals("slot:/boiler", d(alarm, "sourceData").getStr("slotPath"));
    assertEquals(0, watch.getAlarmsInQueue());
  }
}
