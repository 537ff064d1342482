package com.galvito.haystack;

import example.ExampleStation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.baja.security.BPassword;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;

import haystackserver.HaystackServerMain;

/**
 * The example station and the stand-in remote server, each started once for the whole test run
 * (the station stand-in keeps one station per JVM). Tests add what they need the way a user would.
 */
public final class TestStation
{
  public static final String USER = "tester", PASS = "secret";
  private static BStation station;
  private static String serverUrl;

  public static synchronized BStation station()
  {
    if (station == null)
    {
      System.setProperty("station.home", new File("target/station").getAbsolutePath());
      station = ExampleStation.start("test", 0);
    }
    return station;
  }

  public static BHaystackDriver driver() { return (BHaystackDriver)Sys.getService(BHaystackDriver.TYPE); }

  public static BHaystackNetwork network() { station(); return (BHaystackNetwork)driver().get("HaystackNetwork"); }

  /**
   * The example network, connected (a network left down comes back with its next ping). Waits for
   * the connect to finish (status ok after its pingOk), not only for the state: a disconnect issued
   * in between is undone by the status change that connects a disengaged network.
   */
  public static BHaystackNetwork connectedNetwork()
  {
    BHaystackNetwork net = network();
    if (!net.getEnabled()) net.enable();
    waitFor("network enabled", () -> net.getEnabled());
    if (!net.getState().isConnected()) net.ping();
    waitFor("network connected", () -> net.getState().isConnected() && net.getStatus().isOk());
    return net;
  }

  public static int webPort() { station(); return ((BWebService)Sys.getService(BWebService.TYPE)).getPort(); }

  /** The stand-in remote server loaded with src/test/resources/records.zinc; its api url. */
  public static synchronized String serverUrl() throws Exception
  {
    if (serverUrl == null)
    {
      int port;
      try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
      String file = new File(TestStation.class.getResource("/records.zinc").toURI()).getPath();
      HaystackServerMain.main(new String[] { file, "" + port, USER, PASS });
      serverUrl = "http://127.0.0.1:" + port + "/api/";
    }
    return serverUrl;
  }

  /** A new HaystackDevice under the network, pointed at the stand-in server with its own login. */
  public static BHaystackDevice addDevice(String name) throws Exception
  {
    BHaystackDevice d = new BHaystackDevice();
    d.setUrl(serverUrl());
    d.setOverrideNetworkAuth(true);
    d.setUserName(USER);
    d.setPass(BPassword.make(PASS));
    network().add(name, d);
    return d;
  }

  public static BHaystackDevice connectedDevice(String name) throws Exception
  {
    BHaystackDevice d = addDevice(name);
    d.connect();
    waitFor(name + " connected", () -> d.getState().isConnected() && d.getStatus().isOk());
    return d;
  }

  public static void waitFor(String what, BooleanSupplier cond)
  {
    long end = System.currentTimeMillis() + 15000;
    while (!cond.getAsBoolean())
    {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
  }

  /** POSTs a Zinc request body (GET when null) to the station's /haystack/<op>; the reply text. */
  public static String http(String op, String zinc, String accept) throws Exception
  {
    HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + webPort() + "/haystack/" + op).openConnection();
    if (accept != null) c.setRequestProperty("Accept", accept);
    if (zinc != null)
    {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "text/zinc; charset=utf-8");
      try (OutputStream out = c.getOutputStream()) { out.write(zinc.getBytes(StandardCharsets.UTF_8)); }
    }
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    if (in != null) in.transferTo(b);
    return b.toString(StandardCharsets.UTF_8);
  }
}
