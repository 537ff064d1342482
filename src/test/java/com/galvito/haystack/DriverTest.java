/*
 * Tests of the driver as the station's single service, of its message queue, and of the driver and
 * network actions, all run through TestStation helpers. They poll with waitFor because each action
 * only takes effect later, on the driver's threads.
 */
package com.galvito.haystack;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;

import org.junit.Test;

/** J1 start, J3 driver actions, J4 network actions, through the example station. */
public class DriverTest
{
  @Test
  public void driverIsTheServiceAndRunsQueuedMessages() throws Exception
  {
    station();
    assertSame(driver(), Sys.getService(BHaystackDriver.TYPE));
    assertTrue(driver().getStatus().isOk());
    connectedNetwork();
    CountDownLatch ran = new CountDownLatch(3);
    // Each queued task counts the latch down once, so reaching zero within 5 s shows that all
    // three ran.
    for (int i = 0; i < 3; i++) driver().enqueue(ran::countDown);
    assertTrue(ran.await(5, TimeUnit.SECONDS));
  }

  @Test
  public void secondDriverIsFaultedWithItsCause()
  {
    BHaystackDriver second = new BHaystackDriver();
    // The add may throw; the exception is ignored because only the second driver's status and
    // cause are checked.
    try { ((BComponent)station().get("Services")).add("SecondDriver", second); } catch (RuntimeException expected) { }
    assertEquals(BStatus.fault, second.getStatus());
    assertEquals("Only one HaystackDriver node per station", second.getFaultCause());
    // The first driver is still the registered service after the refused add.
    assertSame(driver(), Sys.getService(BHaystackDriver.TYPE));
  }

  @Test
  public void driverActionsReachEveryNetwork()
  {
    connectedNetwork(); // the start's connect finished, so the disable below is not undone by it
    driver().disableAllNetworks();
    waitFor("network disabled", () -> !network().getEnabled());
    waitFor("network disconnected", () -> network().getState().isDisconnected());
    driver().enableAllNetworks();
    waitFor("network enabled", () -> network().getEnabled());
    connectedNetwork();

    driver().getThreadPool().setMaxThreads(1);
    driver().updateMaxThreads();
    // With the single example network the pool ends at 4 threads, up from the 1 set above.
    waitFor("max threads raised to networks + 3", () -> driver().getThreadPool().getMaxThreads() == driver().getAllNetworks().size() + 3);
  }

  @Test
  public void networkActionsMoveItsState() throws Exception
  {
    BHaystackNetwork net = connectedNetwork();
    // a reconnect from connected ends connected, whatever the pool's threads
    for (int i = 0; i < 6; i++)
    {
      // The pause makes t0 later than the previous last-ok time, so meeting the wait needs a new
      // successful connect.
      Thread.sleep(5);
      long t0 = System.currentTimeMillis();
      net.reconnect();
      waitFor("reconnect " + i, () -> net.getHealth().getLastOkTime().getMillis() >= t0 && net.getState().isConnected());
      // The check after 100 ms catches a late disconnect that the reconnect could still cause
      // after the wait succeeded.
      Thread.sleep(100);
      assertTrue("reconnect " + i, net.getState().isConnected());
    }
    net.disconnect();
    waitFor("disconnected", () -> net.getState().isDisconnected());
    net.reconnect();
    waitFor("reconnected", () -> net.getState().isConnected() && net.getStatus().isOk());
    net.disconnect();
    waitFor("disconnected again", () -> net.getState().isDisconnected());
    net.ping();
    // A ping finds the network disconnected and connects it again.
    waitFor("a ping of a disconnected network reconnects", () -> net.getState().isConnected());
    net.disable();
    waitFor("disabling drops the connection", () -> net.getState().isDisconnected());
    net.enable();
    waitFor("enabled", () -> net.getEnabled());
    // the disconnect left health down, so the network comes back with its next ping
    net.ping();
    waitFor("an enabled network reconnects on its ping", () -> net.getState().isConnected());
  }
}
