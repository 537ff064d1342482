// Stand-in for haystack-java's org.projecthaystack.client.HClient, written from this module's callers.
package org.projecthaystack.client;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.projecthaystack.*;
import org.projecthaystack.io.HZincReader;
import org.projecthaystack.io.HZincWriter;

/**
 * A Haystack client over HTTP: each op is a POST of a Zinc grid to uri + op, answered with a
 * Zinc grid. The user and password go with every request as HTTP Basic authorization.
 */
public class HClient {
  public final String uri;
  private final String auth;
  public int connectTimeout = 60000;
  public int readTimeout = 60000;

  public HClient(String uri, String user, String pass) {
    this.uri = uri.endsWith("/") ? uri : uri + "/";
    this.auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8));
  }

  public static HClient open(String uri, String user, String pass) {
    return new HClient(uri, user, pass).open();
  }

  /** Logs in: asks for about; a refused login throws. */
  public HClient open() {
    about();
    return this;
  }

  public void setConnectTimeout(int ms) { connectTimeout = ms; }

  public void setReadTimeout(int ms) { readTimeout = ms; }

  public HDict about() { return call("about", HGrid.EMPTY).row(0); }

  public HGrid ops() { return call("ops", HGrid.EMPTY); }

  public HGrid formats() { return call("formats", HGrid.EMPTY); }

  public HDict read(String filter) { return read(filter, true); }

  public HDict read(String filter, boolean checked) {
    HGrid g = readAll(filter, 1);
    if (g.numRows() > 0) return g.row(0);
    if (checked) throw new UnknownNameException("No rec matches: " + filter);
    return null;
  }

  public HGrid readAll(String filter) { return readAll(filter, Integer.MAX_VALUE); }

  public HGrid readAll(String filter, int limit) {
    HDictBuilder row = new HDictBuilder().add("filter", filter);
    if (limit < Integer.MAX_VALUE) row.add("limit", limit);
    return call("read", HGridBuilder.dictToGrid(row.toDict()));
  }

  public HDict readById(HRef id) { return readById(id, true); }

  public HDict readById(HRef id, boolean checked) {
    HGrid g = readByIds(new HRef[] {id}, checked);
    HRow r = g.row(0);
    return r.has("id") ? r : null;
  }

  /** One row per id, in order; an unknown id gives an empty row, or throws when checked. */
  public HGrid readByIds(HRef[] ids, boolean checked) {
    HGridBuilder b = new HGridBuilder();
    b.addCol("id");
    for (HRef id : ids) b.addRow(new HVal[] {id});
    HGrid g = call("read", b.toGrid());
    if (checked)
      for (int i = 0; i < g.numRows(); i++)
        if (!g.row(i).has("id")) throw new UnknownNameException("Unknown rec: @" + ids[i].val);
    return g;
  }

  public HGrid eval(String expr) {
    return call("eval", HGridBuilder.dictToGrid(new HDictBuilder().add("expr", expr).toDict()));
  }

  public void hisWrite(HRef id, HHisItem[] items) {
    call("hisWrite", HGridBuilder.dictsToGrid(new HDictBuilder().add("id", id).toDict(), items));
  }

  /** Writes val (null releases) at level; replies with the 17 levels. */
  public HGrid pointWrite(HRef id, int level, String who, HVal val, HNum dur) {
    HDictBuilder b = new HDictBuilder().add("id", id).add("level", level).add("who", who).add("val", val);
    if (dur != null) b.add("duration", dur);
    return call("pointWrite", HGridBuilder.dictToGrid(b.toDict()));
  }

  /** Posts req as Zinc to uri + op and reads the Zinc reply; an error grid throws CallErrException. */
  protected HGrid call(String op, HGrid req) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(uri + op).openConnection();
      c.setConnectTimeout(connectTimeout);
      c.setReadTimeout(readTimeout);
      c.setRequestMethod("POST");
      c.setDoOutput(true);
      c.setRequestProperty("Authorization", auth);
      c.setRequestProperty("Content-Type", "text/zinc; charset=utf-8");
      c.setRequestProperty("Accept", "text/zinc");
      try (OutputStream out = c.getOutputStream()) {
        out.write(HZincWriter.gridToString(req).getBytes(StandardCharsets.UTF_8));
      }
      int code = c.getResponseCode();
      if (code == 401 || code == 403) throw new SecurityException("Login refused by " + uri + " (HTTP " + code + ")");
      InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
      String body = readAll(in);
      if (code >= 400) throw new RuntimeException("HTTP " + code + " from " + uri + op + ": " + body);
      HGrid res = new HZincReader(body).readGrid();
      if (res.isErr()) throw new CallErrException(res);
      return res;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException("Call " + op + " to " + uri + " failed: " + e, e);
    }
  }

  private static String readAll(InputStream in) throws Exception {
    if (in == null) return "";
    try (in) {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      in.transferTo(b);
      return b.toString(StandardCharsets.UTF_8);
    }
  }
}
