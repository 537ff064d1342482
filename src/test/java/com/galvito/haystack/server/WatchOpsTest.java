/*
 * Drives the watch ops of the station's own Haystack server end to end. sub opens a watch and
 * returns its watchId, poll asks for changes or a full refresh, and point resolves the matching
 * station component so a test can wait for subscription and set values. Each test commits its own
 * folder through addPlant, then checks what later polls report after a set action, an unsubscribe,
 * a close or a lease running out. Watches live on the network's local device, so tests inspect and
 * clear them there, and clearing there also ends other tests' watches.
 */
package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static com.galvito.haystack.server.ServerReadOpsTest.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackNetwork;

import java.util.Map;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.web.BWebServlet;

import org.junit.Test;
import org.projecthaystack.HGrid;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;

/** J26 watchSub / watchPoll / watchUnsub on the station's localDevice over HTTP. */
public class WatchOpsTest
{
  /**
   * refresh asks for every watched point's row instead of only those changed since the last poll;
   * the body is a grid with one column named empty and no rows.
   */
  private static HGrid poll(String watchId, boolean refresh) throws Exception
  {
    return call("watchPoll", "ver:\"3.0\" watchId:\"" + watchId + "\"" + (refresh ? " refresh" : "") + "\nempty\n");
  }

  private static BComponent point(String path) { return (BComponent)BOrd.make("station:|slot:/" + path).get(); }

  /**
   * lease is written into the meta as is, so callers pass a Zinc number with unit such as 1min or
   * 3s.
   */
  private static String sub(String lease, HRef... ids) throws Exception
  {
    StringBuilder b = new StringBuilder("ver:\"3.0\" watchDis:\"test\" lease:" + lease + "\nid\n");
    for (HRef id : ids) b.append(id.toZinc()).append('\n');
    HGrid g = call("watchSub", b.toString());
    // Requires one reply row per id in request order before returning the watchId from the reply
    // meta.
    assertEquals(ids.length, g.numRows());
    for (int i = 0; i < ids.length; i++) assertEquals(ids[i], g.row(i).id());
    return g.meta().getStr("watchId");
  }

  @Test
  public void aChangeAfterTheSubscriptionIsReportedByTheNextPoll() throws Exception
  {
    Map<String, HRef> ids = addPlant("plantW");
    String w = sub("1min", ids.get("sat"));
    // a later watchSub adds to the watch by its watchId alone
    HGrid added = call("watchSub", "ver:\"3.0\" watchId:\"" + w + "\" lease:1min\nid\n" + ids.get("fan").toZinc() + "\n");
    assertEquals(added.toString(), ids.get("fan"), added.row(0).id());
    assertEquals(w, added.meta().getStr("watchId"));
    BComponent sat = point("plantW/sat");
    // The polls below run only once both components report themselves subscribed.
    waitFor("watch subscribed", () -> sat.isSubscribed() && point("plantW/fan").isSubscribed());
    // A plain poll right after subscribing is expected to be empty, while a refresh returns both
    // rows.
    assertTrue(poll(w, false).isEmpty());
    assertEquals(2, poll(w, true).numRows());

    sat.invoke(sat.getAction("set"), BDouble.make(42), null);
    HGrid changes = HGrid.EMPTY;
    // Polls up to 100 times, 20 ms apart, until the reply text holds ",42,"; the counter and sleep
    // run only after a poll that did not yet show the change.
    for (int i = 0; i < 100 && !changes.toString().contains(",42,"); i++, Thread.sleep(20)) changes = poll(w, false);
    assertEquals(1, changes.numRows());
    assertEquals(ids.get("sat"), changes.row(0).id());
    assertEquals(HNum.make(42), changes.row(0).get("curVal"));
    // The change was delivered once, so the next poll is empty again.
    assertTrue(poll(w, false).isEmpty());
  }

  @Test
  public void unsubCloseAndLeaseEndTheWatch() throws Exception
  {
    Map<String, HRef> ids = addPlant("plantU");
    BComponent sat = point("plantU/sat");
    String w = sub("1min", ids.get("sat"), ids.get("fan"));
    waitFor("watch subscribed", () -> sat.isSubscribed());
    // Removes sat only; fan stays watched, so only fan's change should come back.
    call("watchUnsub", "ver:\"3.0\" watchId:\"" + w + "\"\nid\n" + ids.get("sat").toZinc() + "\n");
    BComponent fan = point("plantU/fan");
    sat.invoke(sat.getAction("set"), BDouble.make(7), null);
    fan.invoke(fan.getAction("set"), BBoolean.TRUE, null);
    HGrid changes = HGrid.EMPTY;
    // ",T," is the Zinc true in fan's curVal cell.
    for (int i = 0; i < 100 && !changes.toString().contains(",T,"); i++, Thread.sleep(20)) changes = poll(w, false);
    assertEquals(1, changes.numRows());
    assertEquals(ids.get("fan"), changes.row(0).id());
    // After sat was unsubscribed, a refresh lists fan alone.
    assertEquals(1, poll(w, true).numRows());

    // close with an empty grid ends the whole watch; the test then waits for its removal rather
    // than checking at once.
    call("watchUnsub", "ver:\"3.0\" watchId:\"" + w + "\" close\nempty\n");
    waitFor("closed watch removed", () -> network().getLocalDevice().getWatches().getWatch(w) == null);
    assertEquals("Cannot Resolve watchId requested", poll(w, false).meta().getStr("dis"));

    // the lease must outlast the next request on a loaded machine; the removal is waited for
    String leased = sub("3s", ids.get("fan"));
    // Within the 3s lease a poll still succeeds; after removal the same poll answers with an
    // error.
    assertFalse(poll(leased, false).isErr());
    waitFor("leased watch removed", () -> network().getLocalDevice().getWatches().getWatch(leased) == null);
    assertTrue(poll(leased, false).isErr());
  }

  @Test
  public void disablingALocalDeviceWhoseWatchLoopNeverRanShowsItDisabled()
  {
    // a network added disabled never connects, so its local device's loop never started
    station();
    BHaystackNetwork net = new BHaystackNetwork();
    net.setEnabled(false);
    driver().add("offNet", net);
    try
    {
      // Disabling through the web servlet's enabled property must still show the device status as
      // disabled.
      net.getLocalDevice().setBoolean(BWebServlet.enabled, false, null);
      assertEquals(BStatus.disabled, net.getLocalDevice().getStatus());
    }
    finally { driver().remove("offNet"); }
  }

  @Test
  public void aSecondWatchThreadPoolRetiresTheThreadsOfTheFirst() throws Exception
  {
    Map<String, HRef> ids = addPlant("plantP");
    sub("1min", ids.get("sat"));
    // every watch stopped (also other tests' ones), so the pool's threads go idle
    network().getLocalDevice().getWatches().clear();
    waitFor("watches removed", () -> network().getLocalDevice().getWatches().getWatches().length == 0);
    java.util.List<Thread> old = new java.util.ArrayList<>();
    // Threads are found by name prefix, and the list is taken before the second pool is added.
    for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("HaystackWatchThreadPool-")) old.add(t);
    assertFalse(old.isEmpty());

    // Adding a second pool component to the station is expected to end the threads gathered above.
    station().add("secondWatchPool", new com.galvito.haystack.subscription.BHaystackWatchThreadPool());
    waitFor("old pool threads ended", () -> old.stream().noneMatch(Thread::isAlive));
    // A new watch after the switch must still subscribe its point, so the second pool is running
    // watches.
    String next = sub("1min", ids.get("fan"));
    waitFor("new watch subscribed", () -> point("plantP/fan").isSubscribed());
    // The watch is closed so it does not outlive this test.
    call("watchUnsub", "ver:\"3.0\" watchId:\"" + next + "\" close\nempty\n");
  }
}
