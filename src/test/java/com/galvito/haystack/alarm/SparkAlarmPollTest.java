/*
 * Checks the spark alarm router against the Haystack server, using five sparks that are committed
 * once for yesterday (UTC) before any test runs. Each test builds a router with `router`, which
 * places it under one shared connected device, then polls it by hand through `pollAndWait`. The
 * test then reads the router and rule health counters and the alarm records kept in the station's
 * alarm database, found by `ruleRef` through `alarms`. Sparks on the same rule and target whose
 * end meets the next start are joined into one alarm. `pollSending` records the expressions each
 * rule sends by hooking the first rule's logger.
 */
package com.galvito.haystack.alarm;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.alarm.folio.BHaystackSparkAlarmRouter;
import com.galvito.haystack.alarm.folio.BHaystackSparkRule;
import com.galvito.haystack.core.HGalvitoClient;
import com.galvito.haystack.enums.BHaystackFilterEnum;
import com.galvito.haystack.enums.BHaystackTimeRange;
import com.galvito.haystack.enums.BSkySparkEngineEnum;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.control.trigger.BIntervalTriggerMode;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;

import org.junit.BeforeClass;
import org.junit.Test;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HTimeZone;
import org.projecthaystack.io.HZincReader;

/**
 * J17 spark alarm poll and J18 acknowledgement. The sparks are committed to the stand-in server
 * for yesterday (UTC); the router's timeRange pastWeek (now - 1 week .. now) covers them whatever
 * the day, also past midnight.
 */
public class SparkAlarmPollTest
{
  /**
   * Created on the first call to `router` and shared by all tests, so every router lands in the
   * same alarms folder and each test must give its router a different name.
   */
  private static BHaystackDevice device;
  /**
   * Fixed once when the class loads, so the committed sparks and the times the tests assert use
   * the same day even if the clock passes midnight during the run.
   */
  private static final LocalDate DAY = LocalDate.now(ZoneOffset.UTC).minusDays(1);

  /** Yesterday (UTC) at hh:mm, in millis. */
  static long at(String hhmm) { return DAY.atTime(LocalTime.parse(hhmm)).toInstant(ZoneOffset.UTC).toEpochMilli(); }

  // r1: 08:00-09:00 + 09:00-10:30 on e1; r2: e1 10:30-11:00 (touches r1's end), e2 11:00-11:30
  // (touches on another target), e1 11:01-11:30 (a minute's gap)
  @BeforeClass
  public static void addSparks() throws Exception
  {
    // Each row is rule, target, start, end. Only r1's two sparks meet on the same rule and target,
    // so they join into one 08:00-10:30 alarm, while r2's three sparks stay separate.
    String[][] k = { {"r1", "e1", "08:00", "09:00"}, {"r1", "e1", "09:00", "10:30"},
      {"r2", "e1", "10:30", "11:00"}, {"r2", "e2", "11:00", "11:30"}, {"r2", "e1", "11:01", "11:30"} };
    // Zinc grid header: each row gets an id, the `spark` marker (`M`), rule and target refs, and
    // UTC start and end times.
    StringBuilder z = new StringBuilder("ver:\"3.0\"\nid,spark,ruleRef,targetRef,ts,endTs\n");
    // For example, i=0 adds `@k1,M,@r1,@e1,` followed by yesterday 08:00 and 09:00 UTC as zinc
    // date-times. Ids run from k1 to k5.
    for (int i = 0; i < k.length; i++)
      z.append("@k" + (i + 1) + ",M,@" + k[i][0] + ",@" + k[i][1] + "," + HDateTime.make(at(k[i][2]), HTimeZone.UTC).toZinc()
        + "," + HDateTime.make(at(k[i][3]), HTimeZone.UTC).toZinc() + "\n");
    // The text is parsed back into a grid and committed with the `add` op, so the sparks exist
    // before any `@Test` method polls.
    HGalvitoClient.open(serverUrl(), USER, PASS).commit(new HZincReader(z.toString()).readGrid(), "add");
  }

  /** A router under the device's alarms, polled by hand (its trigger slowed to an hour), with rules by id. */
  static synchronized BHaystackSparkAlarmRouter router(String name, String... ruleIds) throws Exception
  {
    connectedNetwork();
    // The method is synchronized, so two concurrent callers cannot each create a device.
    if (device == null) device = connectedDevice("SparkPoll");
    BHaystackSparkAlarmRouter r = new BHaystackSparkAlarmRouter();
    // pastWeek reaches back far enough to cover yesterday's sparks.
    r.setTimeRange(BHaystackTimeRange.pastWeek);
    // An hour-long interval keeps scheduled polls out of the test, so the counters come only from
    // the hand-driven `poll()`.
    r.getPollTime().setTriggerMode(BIntervalTriggerMode.make(BRelTime.makeHours(1)));
    device.getAlarms().add(name, r);
    // Each rule's slot name is its id, so `r.get("r1")` finds it; the id must match a `ruleRef` on
    // the server, and an unknown one such as `nope` makes the server report an error.
    for (String id : ruleIds) { BHaystackSparkRule rule = new BHaystackSparkRule(); rule.setId(id); r.add(id, rule); }
    return r;
  }

  static void pollAndWait(BHaystackSparkAlarmRouter r)
  {
    // The last success time is captured first; since `poll()` returns before the poll ends,
    // completion is detected by that time changing.
    BAbsTime last = r.getHealth().getLastPollSuccess();
    r.poll();
    waitFor("router poll", () -> !r.getHealth().getLastPollSuccess().equals(last));
  }

  /** The stored alarms of a rule, in time order. */
  static List<BAlarmRecord> alarms(String ruleRef)
  {
    BAlarmService s = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    // A time query with no bounds reads every stored record from every router, in time order.
    // Records whose data lacks `ruleRef` default to "" and are skipped.
    Cursor<BAlarmRecord> c = s.getAlarmDb().getDbConnection(null).timeQuery(null, null);
    List<BAlarmRecord> out = new ArrayList<>();
    while (c.next()) if (c.get().getAlarmData().gets("ruleRef", "").equals(ruleRef)) out.add(c.get());
    return out;
  }

  @Test
  public void pollRoutesOneAlarmPerJoinedSparkForBothEnginesAndUpdatesIt() throws Exception
  {
    BHaystackSparkAlarmRouter r = router("HandPoll", "r1");
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).add("SparkAlarms", new BAlarmClass());
    // The alarm class is added to the service before the router refers to it by name.
    r.setAlarmClass("SparkAlarms");
    pollAndWait(r);
    // Two r1 sparks arrive and are joined into one unique spark, which makes one alarm.
    assertEquals(2, r.getHealth().getSparksReceived());
    assertEquals(1, r.getHealth().getUniqueSparks());
    // The sum is checked because whether the record is new or updated depends on whether an
    // earlier test already stored an r1 alarm.
    assertEquals(1, r.getHealth().getAlarmsAdded() + r.getHealth().getAlarmsUpdated());
    List<BAlarmRecord> a = alarms("r1");
    assertEquals(1, a.size());
    // The joined alarm starts at the first spark's start and goes normal at the second spark's
    // end.
    assertEquals(BAbsTime.make(at("08:00")), a.get(0).getTimestamp());
    assertEquals(BAbsTime.make(at("10:30")), a.get(0).getNormalTime());
    assertEquals(BSourceState.normal, a.get(0).getSourceState());
    assertEquals("SparkAlarms", a.get(0).getAlarmClass());
    assertEquals("e1", a.get(0).getAlarmData().gets("targetRef", null));
    assertFalse(((BHaystackSparkRule)r.get("r1")).getHealth().getLastPollSuccess().isNull());

    // the other engine, and a delay to normal that has not passed yet: the same record, offnormal
    r.setEngine(BSkySparkEngineEnum.sparkEngine);
    // A delay of 87,600 hours (about ten years) puts the 10:30 end plus the delay in the future,
    // so the record turns back to offnormal with a null normal time.
    r.setTimeDelayToNormal(BRelTime.makeHours(24 * 3650));
    pollAndWait(r);
    // The counters describe this poll alone: the existing record is updated, not added again.
    assertEquals(0, r.getHealth().getAlarmsAdded());
    assertEquals(1, r.getHealth().getAlarmsUpdated());
    assertEquals(1, (a = alarms("r1")).size());
    assertEquals(BSourceState.offnormal, a.get(0).getSourceState());
    assertTrue(a.get(0).getNormalTime().isNull());
  }

  @Test
  public void pollTimeTriggerPolls() throws Exception
  {
    BHaystackSparkAlarmRouter r = router("TriggerPoll", "r1");
    // A 300 ms interval lets the trigger poll without a `poll()` call. The interval is set back to
    // an hour right after, so polling stops.
    r.getPollTime().setTriggerMode(BIntervalTriggerMode.make(BRelTime.make(300)));
    waitFor("triggered poll", () -> !r.getHealth().getLastPollSuccess().isNull());
    r.getPollTime().setTriggerMode(BIntervalTriggerMode.make(BRelTime.makeHours(1)));
    assertEquals(1, r.getHealth().getUniqueSparks());
    assertEquals(1, alarms("r1").size());
  }

  @Test
  public void touchingSparksJoinOnlyForTheSameTargetAndRule() throws Exception
  {
    BHaystackSparkAlarmRouter r = router("Combine", "r1", "r2");
    pollAndWait(r);
    // Of five sparks, only r1's pair joins, leaving four unique sparks. r2's 10:30 spark meets
    // r1's end but is on another rule, e2 meets e1's 11:00 end but is another target, and 11:01 is
    // a minute after 11:00.
    assertEquals(5, r.getHealth().getSparksReceived());
    assertEquals(4, r.getHealth().getUniqueSparks());
    assertEquals(1, alarms("r1").size());
    List<BAlarmRecord> a = alarms("r2");
    assertEquals(3, a.size());
    // r2's records in time order: 10:30-11:00 on e1, 11:00 on e2, 11:01 on e1.
    assertEquals(BAbsTime.make(at("11:00")), a.get(0).getNormalTime());
    assertEquals("e2", a.get(1).getAlarmData().gets("targetRef", null));
    assertEquals(BAbsTime.make(at("11:01")), a.get(2).getTimestamp());
    // a rule counts the sparks it received, not the cells of its two targets' columns
    assertEquals(3, ((BHaystackSparkRule)r.get("r2")).getHealth().getSparksReceived());
  }

  @Test
  public void serverErrorIsRecordedInRuleHealth() throws Exception
  {
    // `nope` is not a rule on the server, so its poll fails.
    BHaystackSparkAlarmRouter r = router("BadRule", "nope");
    BHaystackSparkRule rule = (BHaystackSparkRule)r.get("nope");
    pollAndWait(r);
    assertFalse(rule.getHealth().getLastPollFailure().isNull());
    // The failure cause is passed as the assertion message, so it appears if the check fails.
    assertTrue(rule.getHealth().getLastFailureCause(), rule.getHealth().getLastFailureCause().contains("Unknown rule: @nope"));
    assertTrue(rule.getHealth().getLastPollSuccess().isNull());
    // The only rule failed, so the router counted no sparks.
    assertEquals(0, r.getHealth().getSparksReceived());
  }

  @Test
  public void ackFromAlarmServiceIsKeptByTheNextPoll() throws Exception
  {
    BHaystackSparkAlarmRouter r = router("Ack", "r1");
    pollAndWait(r);
    BAlarmRecord rec = alarms("r1").get(0);
    // The record's source ord resolves to the rule component that raised it.
    assertSame(r.get("r1"), rec.getSource().get(0).get());
    ((BAlarmService)Sys.getService(BAlarmService.TYPE)).ackAlarm(rec);
    // The record is read again from the database to get the state after the ack was stored.
    BAlarmRecord acked = alarms("r1").get(0);
    assertEquals(BAckState.acked, acked.getAckState());
    pollAndWait(r);
    // The next poll updates the same record and keeps the ack state and ack time.
    assertEquals(1, r.getHealth().getAlarmsUpdated());
    assertEquals(BAckState.acked, alarms("r1").get(0).getAckState());
    assertEquals(acked.getAckTime(), alarms("r1").get(0).getAckTime());
  }

  @Test
  public void ruleExpressionTakesFilterOptionAndEngine() throws Exception
  {
    BHaystackSparkAlarmRouter r = router("Expr", "r1");
    BHaystackSparkRule rule = (BHaystackSparkRule)r.get("r1");
    // The surrounding spaces do not appear in the expressions built from this filter.
    r.setFilter(" siteRef==@s1 ");
    rule.setFilter("equip");
    // With the default filter option, only the router's filter is used and the rule's `equip` is
    // left out.
    assertEquals("ruleSparks(siteRef==@s1,today,@r1)", rule.makeRuleEnginePollRequest("today"));
    rule.setFilterOption(BHaystackFilterEnum.alarmRouterAndSparkRule);
    assertEquals("ruleSparks(siteRef==@s1 and equip,today,@r1)", rule.makeRuleEnginePollRequest("today"));
    rule.setFilterOption(BHaystackFilterEnum.alarmRouterOrSparkRule);
    // The spark engine form selects spark targets, picks this rule's sparks by `ruleRef`, then
    // applies the combined filter.
    assertEquals("navFilter(\"sparkTarget\",null).sparks(today).findAll(v=>v[\"ruleRef\"]==@r1).findAll(siteRef==@s1 or equip)",
      rule.makeSparkEnginePollRequest("today"));

    // the filter reaches the server (e1 is an equip, not a point); the router's engine unless the rule overrides it
    rule.setFilterOption(BHaystackFilterEnum.sparkRuleOnly);
    // e1 is an equip, so a `point` filter matches none of the sparks.
    rule.setFilter("point");
    // The router's time range is passed into the expression by its name, pastWeek.
    assertTrue(pollSending(r).contains("ruleSparks(point,pastWeek,@r1)"));
    assertEquals(0, r.getHealth().getSparksReceived());
    rule.setFilter("equip");
    rule.setOverrideRouterEngine(true);
    rule.setEngine(BSkySparkEngineEnum.sparkEngine);
    assertTrue(pollSending(r).contains("navFilter(\"sparkTarget\",null).sparks(pastWeek).findAll(v=>v[\"ruleRef\"]==@r1).findAll(equip)"));
    // The `equip` filter matches e1, so r1's two sparks arrive.
    assertEquals(2, r.getHealth().getSparksReceived());
  }

  /**
   * Shared by all calls and synchronized, since the log handler may publish from the thread that
   * runs the poll.
   */
  private static final List<String> SENT = Collections.synchronizedList(new ArrayList<>());

  /** Polls; the spark expressions the rules sent meanwhile, from their log. */
  static List<String> pollSending(BHaystackSparkAlarmRouter r)
  {
    // Only the first rule's logger is hooked, so only that rule's expressions are captured.
    Logger log = r.getSparkRules()[0].getLogger();
    // A handler is attached only when the logger has none, so repeated calls do not add
    // duplicates.
    if (log.getHandlers().length == 0)
    {
      // FINE is needed so the polling messages reach `publish`.
      log.setLevel(Level.FINE);
      log.addHandler(new Handler()
      {
        public void publish(LogRecord rec)
        {
          // 16 is the length of `Polling Sparks: `, so only the expression after the prefix is
          // kept.
          if (rec.getMessage().startsWith("Polling Sparks: ")) SENT.add(rec.getMessage().substring(16));
        }
        public void flush() { }
        public void close() { }
      });
    }
    // Cleared before the poll so only this poll's expressions are returned; the copy keeps later
    // polls from changing the result.
    SENT.clear();
    pollAndWait(r);
    return new ArrayList<>(SENT);
  }
}
