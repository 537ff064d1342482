/*
 * Checks how `HGalvitoClient.commit` splits a grid. Tags that `curVal` shows the client treats as
 * transient are sent in a second `update` request marked transient, and every other tag goes in
 * the first request with the caller's op. The two replies are combined into one row per input row.
 * The test records each request through an overridden `call`, and also checks that rows lacking
 * `id` or `mod` can be added. It then commits directly to the station's own Haystack endpoint,
 * whose reply has one row per id with a result per tag.
 */
package com.galvito.haystack.core;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BString;

import org.junit.Test;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;

/** Issue 2: HGalvitoClient commit against the stand-in server (and the station's own server). */
public class HGalvitoClientTest
{
  @Test
  public void commitSplitsPersistentAndTransientTagsAndCombinesTheReplies() throws Exception
  {
    List<HGrid> sent = new ArrayList<>();
    // The override records each request before the normal call, so the test can inspect what was
    // sent and in which order.
    HGalvitoClient c = new HGalvitoClient(serverUrl(), USER, PASS)
    {
      protected HGrid call(String op, HGrid req) { sent.add(req); return super.call(op, req); }
    };
    // a row with mod (as the module stamps it) and a transient tag, and a plain row without mod
    HDict a = new HDictBuilder().add("id", HRef.make("hgcA")).add("dis", "A").add("point")
        .add("curVal", HNum.make(5)).add("mod", HDateTime.now()).toDict();
    HDict b = new HDictBuilder().add("id", HRef.make("hgcB")).add("dis", "B").toDict();
    HGrid res = c.commit(HGridBuilder.dictsToGrid(new HDict[] { a, b }), "add");

    // The persistent request is sent first and the transient request second.
    assertEquals(2, sent.size());
    HGrid pers = sent.get(0), trans = sent.get(1);
    assertEquals("add", pers.meta().getStr("commit"));
    assertFalse(pers.meta().has("transient"));
    // Both rows go in the persistent request, with `curVal` stripped from row a.
    assertEquals(2, pers.numRows());
    assertFalse(pers.row(0).has("curVal"));
    // Only row a has a transient tag, so the transient request holds one row, sent with `update`
    // and a `transient` meta marker.
    assertEquals("update", trans.meta().getStr("commit"));
    assertTrue(trans.meta().has("transient"));
    assertEquals(1, trans.numRows());
    assertEquals(HNum.make(5), trans.row(0).get("curVal"));
    // Tags already sent in the persistent request are not repeated in the transient one.
    assertFalse(trans.row(0).has("dis"));

    // The combined reply merges row a's two results into one row holding both `dis` and `curVal`.
    assertEquals(2, res.numRows());
    assertEquals("A", res.row(0).getStr("dis"));
    assertEquals(HNum.make(5), res.row(0).get("curVal"));
    assertEquals("B", res.row(1).getStr("dis"));
    assertEquals(HNum.make(5), c.readById(HRef.make("hgcA")).get("curVal"));
  }

  @Test
  public void commitAddsRowsWithoutIdOrModYet() throws Exception
  {
    HGalvitoClient c = new HGalvitoClient(serverUrl(), USER, PASS);
    // The site has no id, so it is read back through the id returned in reply row 0.
    HDict site = new HDictBuilder().add("dis", "New Site").add("site").toDict();
    HDict pt = new HDictBuilder().add("id", HRef.make("hgcC")).add("dis", "C").add("point").add("curVal", HNum.make(3)).toDict();
    HGrid res = c.commit(HGridBuilder.dictsToGrid(new HDict[] { site, pt }), "add");

    assertEquals(2, res.numRows());
    assertEquals("New Site", c.readById(res.row(0).id()).getStr("dis"));
    assertEquals(HNum.make(3), c.readById(HRef.make("hgcC")).get("curVal"));
  }

  /** The station's own commit replies hold the id and a result per tag, and no mod. */
  @Test
  public void commitToAStationGivesOneRowPerId() throws Exception
  {
    connectedNetwork();
    BComponent comp = new BComponent();
    comp.add("note", BString.make("hi"));
    station().add("hgcNote", comp);
    // The station's ids are formed as the station name, a dash, and the component handle.
    HRef id = HRef.make(station().getStationName() + "-" + comp.getHandle());
    HGalvitoClient c = new HGalvitoClient("http://127.0.0.1:" + webPort() + "/haystack/", USER, PASS);
    HDict row = new HDictBuilder().add("id", id).add("note", "bye").add("curVal", HNum.make(5)).toDict();
    HGrid res = c.commit(HGridBuilder.dictsToGrid(new HDict[] { row }), "update");

    assertEquals(1, res.numRows());
    assertEquals(id, res.row(0).id());
    // The station replies to each committed tag with a result string, here `success` for `note`.
    assertEquals("success", res.row(0).getStr("note"));
    assertTrue(res.row(0).has("curVal"));
    // The commit changed the component's `note` slot itself.
    assertEquals("bye", comp.get("note").toString());
  }
}
