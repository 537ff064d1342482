/*
 * Tests of BHaystackDevice against the local Haystack server that serverUrl starts: each test
 * connects the example network, adds its own device through TestStation, and polls with waitFor,
 * because connect, ping and disconnect finish on other threads after the call returns. The tests
 * cover the about, ops and formats text kept on a connect, the choice of login, the failure causes
 * and status left by bad servers, the guards on connect, eval returning Zinc, and remote read,
 * commit and hisWrite calls.
 */
package com.galvito.haystack;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import java.net.ServerSocket;

import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;

import org.junit.Test;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.io.HZincReader;

/** J6 device connect / ping / disconnect, J7 eval, J8 remote calls, against the stand-in server. */
public class DeviceTest
{
  @Test
  public void connectPublishesAboutOpsFormatsThenPingAndDisconnect() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("dev6");
    waitFor("status ok", () -> d.getStatus().equals(BStatus.ok));
    // The published texts are matched in their one-tag-per-line name:value form, with string
    // values in double quotes.
    assertTrue(d.getAbout().contains("whoami:\"" + USER + "\""));
    assertTrue(d.getOps().contains("name:\"read\""));
    // All three lines must appear in this order, so the formats row must keep its mime, receive
    // and send tags together.
    assertTrue(d.getFormats().contains("mime:\"text/zinc\"\nreceive:M\nsend:M"));

    BAbsTime ok = d.getHealth().getLastOkTime();
    // Without the 5 ms pause the ping could finish in the same millisecond as the saved time, and
    // isAfter would then stay false.
    Thread.sleep(5);
    d.ping();
    waitFor("ping ok", () -> d.getHealth().getLastOkTime().isAfter(ok));
    d.disconnect();
    waitFor("disconnected and down", () -> d.getState().isDisconnected() && d.getStatus().equals(BStatus.down));
  }

  @Test
  public void loginFollowsOverrideAndRefusedOrDeadServersLeaveItDown() throws Exception
  {
    BHaystackNetwork net = connectedNetwork();
    BHaystackDevice d = addDevice("devAuth");
    // The device's own login is still in use here, so the wrong password makes the server refuse
    // the login.
    d.setPass(BPassword.make("wrong"));
    connectFails(d, "Login refused");
    // without the override the network's login is used
    d.setOverrideNetworkAuth(false);
    // The network now holds the only correct login, so a successful connect shows the device used
    // it.
    net.setUserName(USER);
    net.setPass(BPassword.make(PASS));
    d.connect();
    waitFor("connected with the network's login", () -> d.getState().isConnected() && d.getStatus().isOk());
    d.disconnect();
    waitFor("disconnected", () -> d.getState().isDisconnected());

    int deadPort;
    // The socket binds a free port and is closed at once, so nothing listens there and the connect
    // is refused.
    try (ServerSocket s = new ServerSocket(0)) { deadPort = s.getLocalPort(); }
    d.setUrl("http://127.0.0.1:" + deadPort + "/api/");
    connectFails(d, "Connection refused");
  }

  @Test
  public void failedOpsOrFormatsCheckLeavesItDown() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = addDevice("devVerify");
    // the stand-in answers the op named by the url path's last segment, so with these urls every
    // call is answered by the ops grid (no mime column) or by the about grid (no name column)
    d.setUrl(serverUrl() + "ops?/");
    connectFails(d, "UnknownNameException: mime");
    // The ops text is still stored even though the formats check failed, and formats stays empty.
    assertTrue(d.getOps().contains("name:\"read\""));
    assertEquals("", d.getFormats());
    d.setUrl(serverUrl() + "about?/");
    connectFails(d, "UnknownNameException: name");
  }

  @Test
  public void connectAndPingGuardsAndStatusChanges() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("devGuard");
    d.connect();
    // The device was already connected, so this connect changes nothing.
    assertTrue("an engaged device ignores connect", d.getState().isConnected());

    d.setEnabled(false);
    waitFor("a disabled status disconnects", () -> d.getState().isDisconnected() && d.getHealth().getDown());
    d.connect();
    assertTrue("a disabled device ignores connect", d.getState().isDisconnected());
    d.setEnabled(true);
    // Re-enabling alone does not reconnect: the status stays down until something asks for a
    // connection.
    assertEquals(BStatus.down, d.getStatus());
    d.ping();
    waitFor("a ping of a disconnected device connects it", () -> d.getState().isConnected());

    // The fault status disconnects the device, and a faulted device also ignores a later connect.
    d.configFatal("bad config");
    waitFor("a fault status disconnects", () -> d.getState().isDisconnected());
    d.connect();
    assertTrue("a fatal device ignores connect", d.getState().isDisconnected());
  }

  @Test
  public void evalReturnsTheGridAsZinc() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("dev7");
    // The expression is passed as a BString, and the result is Zinc text that is parsed back into
    // a grid here.
    String zinc = d.eval(BString.make("readAll(site and dis==\"Main Site\")")).getString();
    HGrid g = new HZincReader(zinc).readGrid();
    assertEquals(HRef.make("s1"), g.row(0).id());
  }

  @Test
  public void remoteCallsReachTheServer() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("dev8");
    assertEquals("Main Site", d.read("site and dis==\"Main Site\"").getStr("dis"));
    HGrid equips = d.readAll("equip and siteRef==@s1");
    assertTrue(equips.toString().contains("@e1") && equips.toString().contains("@e2"));
    assertEquals("Supply Temp", d.readById(HRef.make("p1")).getStr("dis"));
    // The ids are asked for as p2 then p1, so p1 in row 1 shows the rows follow the order of the
    // request.
    HGrid two = d.readByIds(new HRef[] { HRef.make("p2"), HRef.make("p1") }, true);
    assertEquals(HRef.make("p1"), two.row(1).id());

    HDict rec = new HDictBuilder().add("id", HRef.make("dev8rec")).add("dis", "Dev8 Rec").add("mod", HDateTime.now()).toDict();
    // Reading the record back with readById shows the commit reached the server.
    d.commit(HGridBuilder.dictToGrid(rec), "add");
    assertEquals("Dev8 Rec", d.readById(HRef.make("dev8rec")).getStr("dis"));

    HDateTime ts = HDateTime.make("2026-01-02T03:04:00Z UTC");
    d.hisWrite(HRef.make("p1"), new HHisItem[] { HHisItem.make(ts, HNum.make(71)) });
    // Writing one item, 71 at ts, moves p1's hisEnd to ts.
    assertEquals(ts, d.readById(HRef.make("p1")).get("hisEnd"));
  }

  /**
   * Fails by timeout unless the last fail cause contains the given text and the device ends
   * disconnected with status down.
   */
  private static void connectFails(BHaystackDevice d, String cause)
  {
    d.connect();
    waitFor("connect failing with " + cause, () -> d.getHealth().getLastFailCause().contains(cause)
        && d.getState().isDisconnected() && d.getStatus().equals(BStatus.down));
  }
}
