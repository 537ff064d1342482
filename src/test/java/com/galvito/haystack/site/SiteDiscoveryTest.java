/*
 * Runs site discovery on a connected device and checks the result tree it builds. The job is
 * submitted through the device's sites folder and waited on until complete. collect then flattens
 * the nested results into a map by record id, and check compares each result's record type and the
 * id of its parent result.
 */
package com.galvito.haystack.site;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.enums.BHaystackRecTypeEnum;

import java.util.HashMap;
import java.util.Map;

import javax.baja.job.BJobState;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;

import org.projecthaystack.HDict;
import org.projecthaystack.io.HZincReader;
import org.junit.Test;

/** J14: HaystackSites.submitDiscoveryJob builds the site / equip / point tree from the server. */
public class SiteDiscoveryTest
{
  @Test
  public void discoveryBuildsTheSiteEquipPointTree() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("SiteDiscovery");
    // The submitted job is resolved with get() and cast so its state and results can be read.
    BHaystackSiteDiscoveryJob job = (BHaystackSiteDiscoveryJob)d.getSites().submitDiscoveryJob().get();
    // Waits until the job reaches any end state, then requires that state to be success.
    waitFor("discovery ended", () -> job.getJobState().isComplete());
    assertEquals(BJobState.success, job.getJobState());

    Map<String, BHaystackSiteDiscoveryResult> byId = new HashMap<>();
    collect(job.getResults(), byId);
    // each record under its parent: equips under their site, or nested by equipRef; points under their equip
    check(byId, "s1", BHaystackRecTypeEnum.site, null);
    check(byId, "e1", BHaystackRecTypeEnum.equip, "s1");
    check(byId, "e2", BHaystackRecTypeEnum.equip, "e1");
    check(byId, "p1", BHaystackRecTypeEnum.point, "e1");
    check(byId, "p2", BHaystackRecTypeEnum.point, "e2");

    BHaystackSiteDiscoveryResult e2 = byId.get("e2");
    assertEquals("AHU 1.Fan", e2.getDisplayName());
    // The display name keeps the record's text, while the component name is its SlotPath-escaped
    // form.
    assertEquals(SlotPath.escape("AHU 1.Fan"), e2.getName());
    // The tags are held as Zinc text and parsed back into a dict here.
    HDict tags = new HZincReader(byId.get("p1").getTags()).readDict();
    assertEquals("p1", tags.id().val);
    assertEquals("e1", tags.getRef("equipRef").val);
    assertEquals("Supply Temp", tags.getStr("dis"));
  }

  /**
   * Recurses depth first; every child is cast, so a child that is not a discovery result would
   * throw ClassCastException.
   */
  private static void collect(BComponent parent, Map<String, BHaystackSiteDiscoveryResult> byId)
  {
    for (BComponent c : parent.getChildComponents())
    {
      BHaystackSiteDiscoveryResult r = (BHaystackSiteDiscoveryResult)c;
      byId.put(r.getId(), r);
      collect(r, byId);
    }
  }

  private static void check(Map<String, BHaystackSiteDiscoveryResult> byId, String id, BHaystackRecTypeEnum type, String parentId)
  {
    BHaystackSiteDiscoveryResult r = byId.get(id);
    assertNotNull("discovered " + id, r);
    assertEquals(type, r.getRecType());
    Object parent = r.getParent();
    // A parent that is not a discovery result counts as null, so top-level results match a
    // parentId of null.
    assertEquals(parentId, parent instanceof BHaystackSiteDiscoveryResult ? ((BHaystackSiteDiscoveryResult)parent).getId() : null);
  }
}
