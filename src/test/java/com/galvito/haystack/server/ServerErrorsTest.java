/*
 * Sends malformed or partly invalid requests through the call and addPlant helpers of
 * ServerReadOpsTest and checks how each op answers. A read skips an unknown id and returns only
 * the rows it could resolve, while nav answers with an error grid that names the id. watchSub
 * keeps a row without an id in place of the unknown id and counts it as a subscription error on
 * the watch.
 */
package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static com.galvito.haystack.server.ServerReadOpsTest.*;
import static org.junit.Assert.*;

import com.galvito.haystack.subscription.BHaystackWatch;

import java.util.Map;

import org.junit.Test;
import org.projecthaystack.HGrid;
import org.projecthaystack.HRef;

/** Error paths of the localDevice ops: a missing id, a bad filter, a request that is not Zinc. */
public class ServerErrorsTest
{
  @Test
  public void aMissingIdIsLeftOutOrAnswersWithAnError() throws Exception
  {
    Map<String, HRef> ids = addPlant("plantE");
    // Same station-name-plus-handle form that id() builds, but with a handle suffix that no
    // committed component is expected to carry.
    HRef missing = HRef.make(station().getStationName() + "-fffff");
    HGrid read = call("read", "ver:\"3.0\"\nid\n" + missing.toZinc() + "\n" + ids.get("sat").toZinc() + "\n");
    assertEquals(1, read.numRows());
    assertEquals(ids.get("sat"), read.row(0).id());

    HGrid nav = call("nav", "ver:\"3.0\"\nnavId\n" + missing.toZinc() + "\n");
    assertTrue(nav.isErr());
    assertTrue(nav.meta().getStr("dis").contains("fffff"));

    HGrid sub = call("watchSub", "ver:\"3.0\" watchDis:\"e\"\nid\n" + ids.get("sat").toZinc() + "\n" + missing.toZinc() + "\n");
    // One reply row per requested id, in request order, so the unknown id's row sits at index 1
    // and carries no id tag.
    assertEquals(2, sub.numRows());
    assertFalse(sub.row(1).has("id"));
    // The watch is looked up on the server side by the watchId from the reply meta, so its error
    // count and watched list are read from the component itself.
    BHaystackWatch watch = network().getLocalDevice().getWatches().getWatch(sub.meta().getStr("watchId"));
    assertEquals(1, watch.getSubscriptionErrors());
    assertEquals(1, watch.getWatchedList().size());
  }

  @Test
  public void aBadFilterOrABodyThatIsNotZincAnswersWithAnErrorGrid() throws Exception
  {
    connectedNetwork();
    HGrid bad = call("read", "ver:\"3.0\"\nfilter\n\"point and\"\n");
    assertTrue(bad.isErr());
    assertTrue(bad.meta().getStr("dis").contains("Invalid filter 'point and'"));

    // A JSON body sent to an op that reads Zinc; the reply must still parse as a Zinc grid,
    // flagged as an error.
    HGrid json = call("read", "{\"filter\":\"point\"}");
    assertTrue(json.isErr());
    assertTrue(json.meta().getStr("dis").contains("Zinc"));
  }
}
