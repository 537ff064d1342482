/*
 * Drives the invokeAction and commit ops and the reply format over HTTP, reusing call and id from
 * AlarmWatchTest. invoke() builds a Zinc request whose meta names the component id and action,
 * with the args grid after it, or a grid with only an "empty" column when no args are given. add()
 * connects the network before each addition so the server is up for the calls that follow. The
 * tests cover actions with and without arguments, alarm acknowledgement by uuid, syncTags markers
 * (M adds, R removes), the tag sync config's choice of dictionary, exclusion tag actions, commit
 * add, update and remove, and the formats chosen by Accept.
 */
package com.galvito.haystack.server;

import static com.galvito.haystack.TestStation.*;
import static com.galvito.haystack.server.AlarmWatchTest.*;
import static org.junit.Assert.*;

import com.galvito.haystack.device.ops.BTagSyncConfig;

import java.util.Arrays;

import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.control.BNumericWritable;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Sys;
import javax.baja.tag.Id;
import javax.baja.tagdictionary.BTagDictionary;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.util.BUuid;

import org.junit.Test;
import org.projecthaystack.HGrid;
import org.projecthaystack.HRef;

/**
 * J29 invokeAction (any action, ackAlarm, syncTags, tag sync config, exclusion tag actions),
 * commit, and the reply format by Accept, over HTTP. (The commit refused out of the demo state is
 * LicenseTest's.)
 */
public class InvokeCommitTest
{
  static HGrid invoke(BComponent c, String action, String args) throws Exception
  {
    return call("invokeAction", "ver:\"3.0\" id:" + id(c) + " action:\"" + action + "\"\n" + (args == null ? "empty\n" : args));
  }

  static BComponent add(BComponent parent, String name, BComponent c) { connectedNetwork(); parent.add(name, c); return c; }

  @Test
  public void invokeActionRunsAnyActionById() throws Exception
  {
    BNumericWritable p = (BNumericWritable)add(station(), "ia", new BNumericWritable());
    // emergencyOverride takes its argument from the val column, and a successful call returns an
    // empty grid.
    assertTrue(invoke(p, "emergencyOverride", "val\n42\n").isEmpty());
    assertEquals(42, p.getOut().getValue(), 0);
    // An unknown action name is reported in the reply meta's dis, not by an exception.
    assertEquals("Could not resolve requested action", invoke(p, "noSuchAction", null).meta().getStr("dis"));

    // an action that returns a component answers that component: getResults, not the job
    BJob job = (BJob)BOrd.make(invoke(network(), "submitDiscoveryJob", null).row(0).getStr("value")).get();
    waitFor("discovery done", () -> job.getJobState().isComplete());
    // getResults returns a component, so the reply describes that component's type rather than the
    // job.
    assertEquals("baja:Component", invoke(job, "getResults", null).row(0).getStr("type"));
  }

  @Test
  public void ackAlarmAcknowledgesAStationAlarm() throws Exception
  {
    BComponent src = add(station(), "alarmSrc", new BNumericWritable());
    BAlarmRecord rec = new BAlarmRecord(BUuid.make());
    rec.setTimestamp(BAbsTime.now());
    rec.setSource(BOrdList.make(src.getNavOrd()));
    BAlarmService service = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    service.routeAlarm(rec);
    // The id here is the alarm record's uuid, not a component id.
    HGrid g = call("invokeAction", "ver:\"3.0\" id:@" + rec.getUuid() + " action:\"ackAlarm\"\nempty\n");
    assertTrue(g.meta().has("success"));
    // The ack state is read back from the alarm database record.
    assertEquals(BAckState.acked, service.getAlarmDb().getDbConnection(null).getRecord(rec.getUuid()).getAckState());
  }

  @Test
  public void syncTagsAddsAndRemovesTagsAndRelations() throws Exception
  {
    BComponent site = add(station(), "syncSite", new BComponent()), ahu = add(station(), "syncAhu", new BComponent());
    // M adds the equip marker, "500" a string tag, and the siteRef value a ref to the site, which
    // also creates a relation.
    HGrid g = invoke(ahu, "syncTags", "id,equip,area,siteRef\n" + id(ahu) + ",M,\"500\"," + id(site) + "\n");
    assertTrue(g.meta().has("success"));
    assertTrue(g.row(0).has("equip"));
    assertEquals("500", g.row(0).getStr("area"));
    // The reply's ref is the site's id without its leading "@".
    assertEquals(HRef.make(id(site).substring(1)), g.row(0).getRef("siteRef"));
    // Synced tags are stored in the hs namespace.
    assertTrue(ahu.tags().contains(Id.newId("hs:equip")));

    // R removes equip and siteRef. area is left alone because its column is absent from this
    // request.
    g = invoke(ahu, "syncTags", "id,equip,siteRef\n" + id(ahu) + ",R,R\n");
    assertFalse(g.row(0).has("equip"));
    assertFalse(g.row(0).has("siteRef"));
    assertEquals("500", g.row(0).getStr("area"));
    // Removing siteRef also removes its relation, the only one ahu had.
    assertEquals(0, ahu.getComponentRelations().length);

    // a ref given with the r: prefix
    g = invoke(ahu, "syncTags", "id,siteRef\n" + id(ahu) + ",@r:" + id(site).substring(1) + "\n");
    assertEquals(HRef.make(id(site).substring(1)), g.row(0).getRef("siteRef"));
  }

  @Test
  public void tagSyncConfigPicksTheDictionaryForNewTags() throws Exception
  {
    BTagSyncConfig config = network().getLocalDevice().getOps().getInvokeAction().getTagSyncConfig();
    BTagDictionary acme = new BTagDictionary();
    acme.setNamespace("acme");
    add((BComponent)Sys.getService(BTagDictionaryService.TYPE), "acmeDict", acme);
    // The dictionary enum's range picks up the new dictionary asynchronously, so the test waits
    // before selecting it.
    waitFor("dictionary offered", () -> config.getDefaultDictionary().getRange().isTag("acmeDict"));
    // The selection is made by ordinal within the config's current range.
    config.setDefaultDictionary(BDynamicEnum.make(config.getDefaultDictionary().getRange().tagToOrdinal("acmeDict"), config.getDefaultDictionary().getRange()));
    // The default namespace follows the selected dictionary.
    assertEquals("acme", config.getDefaultNamespace());
    assertSame(acme, config.getDictionary());

    BComponent c = add(station(), "syncNew", new BComponent());
    // An unknown tag foo is added in the selected dictionary's namespace, and a definition for it
    // is added to that dictionary.
    assertEquals("x", invoke(c, "syncTags", "id,foo\n" + id(c) + ",\"x\"\n").row(0).getStr("foo"));
    assertTrue(c.tags().contains(Id.newId("acme:foo")));
    assertNotNull(acme.getTagDefinitions().get("foo"));

    // update() keeps the selection while the dictionary still exists.
    config.update();
    assertEquals("acmeDict", config.getDefaultDictionary().getTag());
    acme.getParent().asComponent().remove("acmeDict");
    // Removing the dictionary drops the selection back to ordinal 0, and the namespace becomes
    // empty.
    waitFor("selection dropped", () -> config.getDefaultDictionary().getOrdinal() == 0);
    assertEquals("", config.getDefaultNamespace());
  }

  @Test
  public void exclusionTagActionsAddAndRemoveGlobalTags() throws Exception
  {
    BHaystackHierarchyExports h = ((BHaystackExportTable)add(network().getLocalDevice(), "exportTable", new BHaystackExportTable())).getHierarchyExports();
    invoke(h, "addExclusionTag", "val\n\"hs:foo\"\n");
    invoke(h, "addExclusionTag", "val\n\"bar\"\n");
    // Tags are kept in the order they were added. The colon in "hs:foo" is stored slot-escaped as
    // "$3a".
    assertEquals(Arrays.asList("hs$3afoo", "bar"), Arrays.asList(h.getGlobalExclusionTags().list()));
    // The remove action's default parameter is a dynamic enum listing the current exclusion tags,
    // and it is used here to pick "bar".
    BEnumRange picker = ((BDynamicEnum)h.getActionParameterDefault(BHaystackHierarchyExports.removeExclusionTag)).getRange();
    h.removeExclusionTag(BDynamicEnum.make(picker.tagToOrdinal("bar"), picker));
    assertEquals(Arrays.asList("hs$3afoo"), Arrays.asList(h.getGlobalExclusionTags().list()));
  }

  @Test
  public void commitAddsUpdatesAndRemoves() throws Exception
  {
    connectedNetwork();
    // In the add commit, each row's id is the parent and each other column adds a child: the dict
    // gives its type, a val for a property, and nested dicts for child components.
    HGrid g = call("commit", "ver:\"3.0\" commit:\"add\"\nid,plant\n" + id(station())
        + ",{type:\"baja:Component\" note:{val:\"hi\"} pump:{type:\"control:NumericWritable\"}}\n");
    assertEquals("success", g.row(0).getStr("plant"));
    BComponent plant = (BComponent)BOrd.make("station:|slot:/plant").get();
    assertTrue(plant.get("pump") instanceof BNumericWritable);

    // Update reports a result per column. An unknown property fails alone while note is still
    // written.
    g = call("commit", "ver:\"3.0\" commit:\"update\"\nid,note,nope\n" + id(plant) + ",\"bye\",1\n");
    assertEquals("success", g.row(0).getStr("note"));
    assertTrue(g.row(0).get("nope").toString().contains("No property named 'nope'"));
    assertEquals("bye", plant.get("note").toString());

    // Remove reports one row per id, so the unknown handle ffff gets an err while plant is
    // removed.
    g = call("commit", "ver:\"3.0\" commit:\"remove\"\nid\n" + id(plant) + "\n@" + station().getStationName() + "-ffff\n");
    assertTrue(g.row(0).has("success"));
    assertTrue(g.row(1).has("err"));
    assertNull(station().get("plant"));
  }

  @Test
  public void replyFormatFollowsAccept() throws Exception
  {
    BComponent p = add(station(), "fmt", new BNumericWritable());
    // Gives level 16 a value before the levels are read.
    p.set("in16", new BStatusNumeric(1));
    String req = "ver:\"3.0\"\nid\n" + id(p) + "\n";
    // A pointWrite with only an id reads the levels. With no Accept the reply is Zinc with the
    // level columns.
    assertTrue(http("pointWrite", req, null).startsWith("ver:\"3.0\"\nlevel,levelDis,who,val\n"));
    assertTrue(http("pointWrite", req, "text/zinc").startsWith("ver:\"3.0\"\nlevel,"));
    assertTrue(http("pointWrite", req, "text/plain").startsWith("ver:\"3.0\"\nlevel,"));
    // CSV has no ver line. Its first data row is level 1 with the "Priority 1" label.
    assertTrue(http("pointWrite", req, "text/csv").startsWith("level,levelDis,who,val\n1,Priority 1,"));
    assertTrue(http("pointWrite", req, "application/json").startsWith("{\"meta\":{\"ver\":\"3.0\"},\"cols\":[{\"name\":\"level\"}"));
  }
}
