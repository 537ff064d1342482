/*
 * Drives HaystackSiteManager without Workbench by calling its learn and model hooks directly.
 * discovered loads the manager on a connected device's sites folder, runs Discover once and keeps
 * the manager for all tests. row searches the learned tree by record id, and add follows the Add
 * path: the first type from toTypes, an instance from the model, toRow to fill the edit row, then
 * save and add under the loaded component. Because the manager is shared, components added by one
 * test stay in place for the next.
 */
package com.galvito.haystack.site.ui;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.core.BHaystackPoint;
import com.galvito.haystack.core.BHaystackSite;
import com.galvito.haystack.site.BHaystackSiteDiscoveryResult;

import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HRef;
import org.junit.Test;

/** J32: the site manager on HaystackSites, its hooks called as Workbench calls them. */
public class SiteManagerTest
{
  /**
   * Set once by discovered; row and add read it directly, so discovered must have run before them.
   */
  private static HaystackSiteManager manager;

  /** A manager on a connected device's HaystackSites, after Discover. */
  private static synchronized HaystackSiteManager discovered() throws Exception
  {
    if (manager == null)
    {
      connectedNetwork();
      HaystackSiteManager m = new HaystackSiteManager();
      m.loadValue(connectedDevice("SiteManager").getSites());
      m.getController().doDiscover(null);
      // Waits until the learn table holds at least one root row.
      waitFor("learned rows", () -> m.getLearn().getRoots().length > 0);
      manager = m;
    }
    return manager;
  }

  /** The learned row of a record id, anywhere in the tree. */
  private static BHaystackSiteDiscoveryResult row(Object[] rows, String id)
  {
    // Each row is checked before its children, and the first match wins; null means the id is
    // nowhere in the tree.
    MgrLearn learn = manager.getLearn();
    for (Object r : rows)
    {
      if (((BHaystackSiteDiscoveryResult)r).getId().equals(id)) return (BHaystackSiteDiscoveryResult)r;
      BHaystackSiteDiscoveryResult found = learn.hasChildren(r) ? row(learn.getChildren(r), id) : null;
      if (found != null) return found;
    }
    return null;
  }

  private static BHaystackSiteDiscoveryResult row(String id) { return row(manager.getLearn().getRoots(), id); }

  /** Add: the row's type, filled by toRow, under the manager's HaystackSites. */
  private static BComponent add(BHaystackSiteDiscoveryResult res) throws Exception
  {
    // Takes the first type offered for the row.
    MgrTypeInfo type = manager.getLearn().toTypes(res)[0];
    MgrEditRow edit = new MgrEditRow(manager.getModel().newInstance(type), type);
    manager.getLearn().toRow(res, edit);
    // The edit row is saved before its target is added under the manager's current value, the
    // sites folder.
    edit.save();
    ((BComponent)manager.getCurrentValue()).add(edit.getName(), edit.getTarget());
    return edit.getTarget();
  }

  @Test
  public void learnAddsSiteEquipAndPointWithTags() throws Exception
  {
    discovered();
    BHaystackSite site = (BHaystackSite)add(row("s1"));
    BHaystackEquip fan = (BHaystackEquip)add(row("e2"));
    BHaystackPoint temp = (BHaystackPoint)add(row("p1"));
    // The site's name is the escaped form of its display text, with the space written as $20.
    assertEquals("Main$20Site", site.getName());
    assertEquals("s1", site.getId().val);
    // e2 is nested under e1, and the learned equip keeps that as its equipRef.
    assertEquals("e1", fan.getEquipRef().val);
    // tagsZinc holds the record as learned, tags its readable form
    assertEquals(row("p1").getTags(), temp.getTagsZinc());
    assertTrue(temp.getTags().contains("dis:\"Supply Temp\"\n"));
    assertTrue(temp.getTags().contains("curVal:72.5\n"));
    assertTrue(Arrays.asList(manager.getModel().getRows()).containsAll(List.of(site, fan, temp)));
  }

  @Test
  public void existingComponentsAreMatchedById() throws Exception
  {
    MgrLearn learn = discovered().getLearn();
    // The name differs from any learned one, so matching rests on the id tag e1.
    BHaystackEquip renamed = new BHaystackEquip(new HDictBuilder().add("id", HRef.make("e1")).add("equip").toDict());
    ((BComponent)manager.getCurrentValue()).add("renamedAhu", renamed);
    assertTrue(learn.isMatchable(row("e1"), renamed));
    assertTrue(learn.isExisting(row("e1"), renamed));
    // A different equip id, or a site record, does not count as existing.
    assertFalse(learn.isExisting(row("e2"), renamed));
    assertFalse(learn.isExisting(row("s1"), renamed));
    BComponent other = new BComponent();
    // A plain component is neither matchable nor existing.
    assertFalse(learn.isMatchable(row("e1"), other));
    assertFalse(learn.isExisting(row("e1"), other));
  }

  @Test
  public void toTypesFollowsTheRecordType() throws Exception
  {
    MgrLearn learn = discovered().getLearn();
    assertEquals(BHaystackSite.TYPE, learn.toTypes(row("s1"))[0].getType());
    assertEquals(BHaystackEquip.TYPE, learn.toTypes(row("e2"))[0].getType());
    assertEquals(BHaystackPoint.TYPE, learn.toTypes(row("p2"))[0].getType());
    // a result of unknown record type is offered as an equip
    assertEquals(BHaystackEquip.TYPE, learn.toTypes(new BHaystackSiteDiscoveryResult())[0].getType());
  }
}
