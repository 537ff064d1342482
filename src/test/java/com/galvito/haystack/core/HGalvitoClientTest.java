package com.galvito.haystack.core;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;

/** Issue 2: HGalvitoClient commit against the stand-in server. */
public class HGalvitoClientTest
{
  @Test
  public void commitSplitsPersistentAndTransientTagsAndCombinesTheReplies() throws Exception
  {
    List<HGrid> sent = new ArrayList<>();
    HGalvitoClient c = new HGalvitoClient(serverUrl(), USER, PASS)
    {
      protected HGrid call(String op, HGrid req) { sent.add(req); return super.call(op, req); }
    };
    // a row with mod (as the module stamps it) and a transient tag, and a plain row without mod
    HDict a = new HDictBuilder().add("id", HRef.make("hgcA")).add("dis", "A").add("point")
        .add("curVal", HNum.make(5)).add("mod", HDateTime.now()).toDict();
    HDict b = new HDictBuilder().add("id", HRef.make("hgcB")).add("dis", "B").toDict();
    HGrid res = c.commit(HGridBuilder.dictsToGrid(new HDict[] { a, b }), "add");

    assertEquals(2, sent.size());
    HGrid pers = sent.get(0), trans = sent.get(1);
    assertEquals("add", pers.meta().getStr("commit"));
    assertFalse(pers.meta().has("transient"));
    assertEquals(2, pers.numRows());
    assertFalse(pers.row(0).has("curVal"));
    assertEquals("update", trans.meta().getStr("commit"));
    assertTrue(trans.meta().has("transient"));
    assertEquals(1, trans.numRows());
    assertEquals(HNum.make(5), trans.row(0).get("curVal"));
    assertFalse(trans.row(0).has("dis"));

    assertEquals(2, res.numRows());
    assertEquals("A", res.row(0).getStr("dis"));
    assertEquals(HNum.make(5), res.row(0).get("curVal"));
    assertEquals("B", res.row(1).getStr("dis"));
    assertEquals(HNum.make(5), c.readById(HRef.make("hgcA")).get("curVal"));
  }
}
