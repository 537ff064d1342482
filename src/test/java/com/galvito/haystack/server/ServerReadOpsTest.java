/*
 * Exercises the station's own Haystack server over HTTP: the about, ops and formats ops, read by
 * id and by filter, nav, and query by BQL or NEQL. Each request is a Zinc string posted through
 * call, and the reply is parsed back into an HGrid. ServerErrorsTest and WatchOpsTest import these
 * helpers statically. addPlant commits a folder with two writable points under the station root
 * and then walks nav twice to find their ids, so tests that use distinct folder names can share
 * one running station.
 */
package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BComponent;

import org.junit.Test;
import org.projecthaystack.HBool;
import org.projecthaystack.HGrid;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.io.HZincReader;

/** J23 about / ops / formats, J24 read and nav, J25 query: the station's localDevice over HTTP. */
public class ServerReadOpsTest
{
  /**
   * A null zinc argument is used for ops that take no request grid, such as about, ops and
   * formats.
   */
  static HGrid call(String op, String zinc) throws Exception
  {
    return new HZincReader(http(op, zinc, null)).readGrid();
  }

  /**
   * The station name, a dash, and the component's handle ord text with its first two characters
   * dropped.
   */
  static HRef id(BComponent c) { return HRef.make(station().getStationName() + "-" + c.getHandleOrd().toString().substring(2)); }

  /** Commits folder name (numeric writable sat, boolean writable fan) under the root; their ids by nav. */
  static Map<String, HRef> addPlant(String name) throws Exception
  {
    connectedNetwork();
    // The commit grid has an id column holding the root's id and a column named after the folder,
    // whose cell is a dict giving the folder's type and its two child points.
    HGrid r = call("commit", "ver:\"3.0\" commit:\"add\"\nid," + name + "\n" + id(station()).toZinc()
        + ",{type:\"baja:Component\" sat:{type:\"control:NumericWritable\"} fan:{type:\"control:BooleanWritable\"}}\n");
    // The reply has a column per committed name whose value must be "success"; on failure the
    // whole reply grid becomes the assertion message.
    assertEquals(r.toString(), "success", r.row(0).getStr(name));
    // Two nav hops: the root's children give the folder's id by navName, and the folder's children
    // give the map holding sat and fan.
    return kids(kids(id(station())).get(name));
  }

  /** The nav op's children of navId, by navName. */
  static Map<String, HRef> kids(HRef navId) throws Exception
  {
    HGrid g = call("nav", "ver:\"3.0\"\nnavId\n" + navId.toZinc() + "\n");
    Map<String, HRef> ids = new HashMap<>();
    // Rows sharing a navName overwrite earlier ones, so only the last id of a duplicate name is
    // kept.
    for (int i = 0; i < g.numRows(); i++) ids.put(g.row(i).getStr("navName"), g.row(i).id());
    return ids;
  }

  @Test
  public void aboutOpsFormatsLetTheStationConnectToItself() throws Exception
  {
    connectedNetwork();
    assertEquals(station().getStationName(), call("about", null).row(0).getStr("serverName"));
    String ops = call("ops", null).toString();
    // The ops grid is searched as text, so each op name must appear quoted somewhere in its Zinc
    // form.
    for (String op : new String[] { "read", "nav", "watchSub", "watchPoll", "query", "commit" }) assertTrue(ops.contains("\"" + op + "\""));
    HGrid formats = call("formats", null);
    assertNotNull(formats.col("send", false));
    assertNotNull(formats.col("receive", false));

    // A client device pointed at the station's own web port under /haystack/ must reach the
    // connected state using only this server's replies.
    BHaystackDevice self = new BHaystackDevice();
    self.setUrl("http://127.0.0.1:" + webPort() + "/haystack/");
    network().add("self", self);
    self.connect();
    waitFor("self connected", () -> self.getState().isConnected());
    // The device keeps a summary of the formats it read, and it must contain send:M.
    assertTrue(self.getFormats().contains("send:M"));
  }

  @Test
  public void readByIdsAndFilterWithLimitNavByNavId() throws Exception
  {
    Map<String, HRef> ids = addPlant("plantR");
    assertEquals(2, ids.size());
    HGrid byId = call("read", "ver:\"3.0\"\nid\n" + ids.get("sat").toZinc() + "\n" + ids.get("fan").toZinc() + "\n");
    assertEquals(2, byId.numRows());
    assertEquals(ids.get("sat"), byId.row(0).id());
    // Writable points carry the point and writable markers, and kind follows the point type:
    // Number for NumericWritable, Bool for BooleanWritable.
    assertTrue(byId.row(0).has("point") && byId.row(0).has("writable"));
    assertEquals("Number", byId.row(0).getStr("kind"));
    assertEquals("slot:/plantR/sat", byId.row(0).getStr("slotPath"));
    assertEquals("Bool", byId.row(1).getStr("kind"));
    // curVal typed by the point's kind: a Number, a Bool, an enum's range tag
    assertEquals(HNum.make(0), byId.row(0).get("curVal"));
    assertEquals(HBool.FALSE, byId.row(1).get("curVal"));
    // Commits an enum writable straight under the root with an off/on range, so its curVal is
    // expected to be the tag of ordinal 0, "off".
    call("commit", "ver:\"3.0\" commit:\"add\"\nid,modeR\n" + id(station()).toZinc()
        + ",{type:\"control:EnumWritable\" facets:\"range=baja:EnumRange:{off=0,on=1}\"}\n");
    assertEquals("off", call("read", "ver:\"3.0\"\nid\n" + kids(id(station())).get("modeR").toZinc() + "\n").row(0).getStr("curVal"));

    // The inner quotes are escaped twice, once for Java and once for the Zinc string. Only fan, of
    // kind Bool, matches; sat is a Number.
    String bools = call("read", "ver:\"3.0\"\nfilter\n\"point and (kind==\\\"bool\\\" or kind==\\\"str\\\")\"\n").toString();
    assertTrue(bools.contains(ids.get("fan").toZinc()));
    assertFalse(bools.contains(ids.get("sat").toZinc()));
    // limit caps the reply at one row even though several points match.
    assertEquals(1, call("read", "ver:\"3.0\"\nfilter,limit\n\"point\",1\n").numRows());

    // nav without a navId, or with no rows, lists the station's top level
    int top = kids(id(station())).size();
    // "N" is the Zinc null, so navId is present but empty; the second grid has a single column
    // named empty and no rows.
    for (String root : new String[] { "ver:\"3.0\"\nnavId\nN\n", "ver:\"3.0\"\nempty\n" })
    {
      HGrid g = call("nav", root);
      assertEquals(g.toString(), top, g.numRows());
    }
  }

  @Test
  public void queryByBqlWithAndWithoutRootAndByNeql() throws Exception
  {
    addPlant("plantQ");
    addPlant("plantQ2");
    // The root column confines the BQL to the plantQ subtree, so plantQ2's points stay out even
    // though the select matches them.
    String rooted = call("query", "ver:\"3.0\"\nbase,filter,root\n\"bql\",\"select slotPath from control:ControlPoint\",\"station:|slot:/plantQ\"\n").toString();
    assertTrue(rooted.contains("slot:/plantQ/sat") && rooted.contains("slot:/plantQ/fan"));
    assertFalse(rooted.contains("plantQ2"));
    // Without root the BQL spans the station, so both folders' NumericWritable sat points appear
    // and the BooleanWritable fan does not.
    String all = call("query", "ver:\"3.0\"\nbase,filter\n\"bql\",\"select slotPath from control:NumericWritable\"\n").toString();
    assertTrue(all.contains("slot:/plantQ/sat") && all.contains("slot:/plantQ2/sat"));
    assertFalse(all.contains("slot:/plantQ/fan"));
    // NEQL over hs: tags, rooted at plantQ2; row 0 is sat, the first child committed.
    HGrid neql = call("query", "ver:\"3.0\"\nbase,filter,root\n\"neql\",\"hs:point and hs:writable\",\"station:|slot:/plantQ2\"\n");
    assertEquals(2, neql.numRows());
    assertEquals("slot:/plantQ2/sat", neql.row(0).getStr("slotPath"));
    // With no base column the filter is taken as NEQL and gives the same two rows.
    assertEquals("no base: neql", 2, call("query", "ver:\"3.0\"\nfilter,root\n\"hs:point and hs:writable\",\"station:|slot:/plantQ2\"\n").numRows());
  }
}
