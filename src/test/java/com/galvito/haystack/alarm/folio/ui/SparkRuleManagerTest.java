/*
 * Drives the spark rule manager the way its Add command would. It loads a router, discovers the
 * server's rules, and turns each learned result into a new row. The row is filled by `toRow`,
 * saved, and then added to the router. The test then checks that the added r1 rule carries the
 * learned fields and that the model has one row per learned rule. A second discover must report
 * every learned rule as matchable against every row, but as existing only for the row with the
 * same id.
 */
package com.galvito.haystack.alarm.folio.ui;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.alarm.folio.BHaystackSparkAlarmRouter;
import com.galvito.haystack.alarm.folio.BHaystackSparkRule;
import com.galvito.haystack.alarm.folio.BHaystackSparkRuleDiscoveryResult;

import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.Test;

/** J33: the spark rule manager learns the router's rules, adds them and matches them by id. */
public class SparkRuleManagerTest
{
  @Test
  public void learnAddsRulesAndMatchesThemById() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("SparkMgr");
    BHaystackSparkAlarmRouter router = new BHaystackSparkAlarmRouter();
    d.getAlarms().add("SparkRouter", router);
    BHaystackSparkRuleManager mgr = new BHaystackSparkRuleManager();
    mgr.loadValue(router);
    MgrLearn learn = mgr.getLearn();
    // Discovery runs in the background, so the learned roots are polled until they appear.
    mgr.getController().doDiscover(null);
    waitFor("learned rules", () -> learn.getRoots().length > 0);

    // Add: each learned rule as its type's new instance, filled by toRow
    for (Object res : learn.getRoots())
    {
      // The first type the learn table offers for the result is used.
      MgrTypeInfo type = learn.toTypes(res)[0];
      MgrEditRow row = new MgrEditRow(mgr.getModel().newInstance(type), type);
      // `toRow` copies the result's fields into the row, and `save` writes them to the new
      // component.
      learn.toRow(res, row);
      row.save();
      // The rule is added under the row's name, which becomes the escaped slot name `High$20Temp`.
      router.add(row.getName(), row.getTarget());
    }
    BHaystackSparkRule r1 = (BHaystackSparkRule)router.get("High$20Temp");
    assertEquals("r1", r1.getId());
    assertEquals("High Temp", r1.getDisplayName());
    assertEquals("Supply above limit", r1.getHelp());
    assertEquals("low", r1.getRuleCost());
    assertEquals("highTemp", r1.getRuleFunc());
    assertEquals("equip", r1.getRuleOn());
    assertFalse(r1.getDisabled());
    assertFalse(r1.getMod().isNull());
    assertEquals(learn.getRoots().length, mgr.getModel().getRows().length);

    // a second discover matches each learned rule to the added rule of its id only
    Object[] old = learn.getRoots();
    mgr.getController().doDiscover(null);
    waitFor("learned again", () -> learn.getRoots() != old && learn.getRoots().length > 0);
    for (Object res : learn.getRoots())
      for (BComponent c : mgr.getModel().getRows())
      {
        assertTrue(learn.isMatchable(res, c));
        // `isExisting` must be true exactly where the result's id equals the row's rule id, and
        // false for every other pair.
        assertEquals(((BHaystackSparkRuleDiscoveryResult)res).getId().equals(((BHaystackSparkRule)c).getId()), learn.isExisting(res, c));
      }
  }
}
