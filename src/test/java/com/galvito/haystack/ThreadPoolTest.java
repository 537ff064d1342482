package com.galvito.haystack;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.status.BStatus;

import org.junit.Test;

/**
 * J2 expiry and J3 thread pool execute / clear. The licence check the 2-hour schedule runs
 * (execute) expires the demo and clears the pool, which ends the station's driver work: this
 * class runs in its own JVM and has this one test.
 */
public class ThreadPoolTest
{
  @Test
  public void checkWithoutValidKeyExpiresTheDemoAndClearsThePool() throws Exception
  {
    BHaystackDevice dev = connectedDevice("Remote");
    BHaystackNetwork net = network();
    assertEquals("Unlicensed: demo mode", driver().getLicense().getState());

    driver().getThreadPool().execute();
    // the expiry then runs clear: devices stopped, everything disconnected, the pool runs nothing more
    waitFor("device stopped", () -> !dev.isRunning());
    String expired = driver().getLicense().getState();
    assertNotEquals("Unlicensed: demo mode", expired);
    assertEquals(BStatus.fault, driver().getLicense().getStatus());
    assertEquals(BStatus.fault, driver().getStatus());
    assertEquals(expired, driver().getFaultCause());
    assertEquals(BStatus.fault, net.getStatus());
    assertEquals(expired, net.getFaultCause());
    assertTrue(dev.getState().isDisconnected());
    assertTrue(net.getState().isDisconnected());
    CountDownLatch ran = new CountDownLatch(1);
    driver().enqueue(ran::countDown);
    assertFalse(ran.await(1500, TimeUnit.MILLISECONDS));
  }
}
