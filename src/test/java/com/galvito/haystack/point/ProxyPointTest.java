/*
 * Checks proxy points under a Haystack device: remote values arrive on each poll, writable points
 * write back, and PointPollMessage follows its fault and guard rules. device() reuses the "prox"
 * device across tests and reconnects it, because the guard test disconnects it. It also sets the
 * poll scheduler's normal rate to one second so changes show up within waitFor. proxy() attaches a
 * BHaystackProxyExt carrying the remote id before adding the point to the device. server() opens
 * its own HClient to change or inspect remote values directly.
 */
package com.galvito.haystack.point;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.message.PointPollMessage;

import javax.baja.control.BControlPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BDouble;
import javax.baja.sys.BRelTime;

import org.junit.Test;
import org.projecthaystack.HRef;
import org.projecthaystack.HStr;
import org.projecthaystack.client.HClient;

/** J12 proxy points polled through the network's poll scheduler, J13 writes, the poll guards. */
public class ProxyPointTest
{
  @Test
  public void proxyPointReadsTheRemoteValueOnEachPoll() throws Exception
  {
    BStringPoint mode = proxy(device(), "mode", new BStringPoint(), "p3");
    // The first poll has happened once the out value is p3's starting "auto" with an ok status.
    waitFor("first poll", () -> mode.getOut().getValueValue().toString().equals("auto") && mode.getStatus().isOk());
    // Writes level 10 straight on the server, bypassing the proxy, so only a later poll can bring
    // "manual" into the point.
    server().pointWrite(HRef.make("p3"), 10, "test", HStr.make("manual"), null);
    waitFor("the change on the next poll", () -> mode.getOut().getValueValue().toString().equals("manual"));
  }

  @Test
  public void writableProxyPointWritesTheRemotePoint() throws Exception
  {
    BNumericWritable sp = proxy(device(), "sp", new BNumericWritable(), "p4");
    // 70 is p4's starting remote value, so the first poll has arrived when the point shows it.
    waitFor("first poll", () -> value(sp) == 70);
    sp.invoke(BNumericWritable.set, BDouble.make(65));
    HClient server = server();
    waitFor("remote written", () -> server.readById(HRef.make("p4")).getDouble("curVal") == 65);
    // The remote write level is 16, whichever level was set on the writable point.
    assertEquals(16, (int)server.readById(HRef.make("p4")).getDouble("writeLevel"));
    assertTrue(sp.getProxyExt().getStatus().isOk());
  }

  @Test
  public void missingIdFaultsAndPollGuards() throws Exception
  {
    BHaystackDevice d = device();
    BNumericPoint p = proxy(d, "guarded", new BNumericPoint(), "nope");
    BHaystackProxyExt x = (BHaystackProxyExt)p.getProxyExt();
    waitFor("fault", () -> p.getStatus().isFault());
    // The fault cause is passed as the assertion message, so a failure shows the actual text.
    assertTrue(x.getFaultCause(), x.getFaultCause().contains("Unknown rec: @nope"));

    // a stopped ext is skipped by a normal poll; an urgent poll bypasses shouldPoll
    x.stop();
    Thread.sleep(1500); // lets a poll already running finish (its HTTP read, on a loaded machine)
    // After stop, shouldPoll reports false, which is what a normal poll checks.
    assertFalse(x.shouldPoll());
    x.setPointId("p1");
    // A normal poll (false) is skipped for the stopped ext, so the fault from "nope" stays even
    // though the id now names p1.
    new PointPollMessage(x, false).execute();
    assertTrue(x.getStatus().isFault());
    // An urgent poll (true) bypasses shouldPoll, reads p1 and clears the fault, giving p1's remote
    // value of 72.5.
    new PointPollMessage(x, true).execute();
    assertTrue(x.getStatus().isOk());
    assertEquals(72.5, value(p), 0);

    // while the device is down nothing is polled and nothing fails
    x.setPointId("nope");
    d.disconnect();
    waitFor("device down", () -> !d.getState().isConnected());
    // Even an urgent poll of the unknown id leaves the status ok while the device is down.
    new PointPollMessage(x, true).execute();
    assertTrue(x.getStatus().isOk());
  }

  private static BHaystackDevice device() throws Exception
  {
    BHaystackNetwork net = connectedNetwork();
    // One-second polling keeps the waits in these tests short.
    net.getPollScheduler().setNormalRate(BRelTime.makeSeconds(1));
    BHaystackDevice d = (BHaystackDevice)net.get("prox");
    // The first call creates and connects the device. Later calls find it and reconnect it.
    if (d == null) return connectedDevice("prox");
    d.connect();
    waitFor("device connected", () -> d.getState().isConnected());
    return d;
  }

  private static <T extends BControlPoint> T proxy(BHaystackDevice d, String name, T point, String id)
  {
    BHaystackProxyExt x = new BHaystackProxyExt();
    // The id is set before the ext is attached and the point added, so the first poll already has
    // an id to read.
    x.setPointId(id);
    point.setProxyExt(x);
    d.getPoints().add(name, point);
    return point;
  }

  private static double value(BControlPoint p) { return ((BStatusNumeric)p.getOut()).getValue(); }

  /**
   * Each call opens a new client with the test credentials.
   */
  private static HClient server() throws Exception { return HClient.open(serverUrl(), USER, PASS); }
}
