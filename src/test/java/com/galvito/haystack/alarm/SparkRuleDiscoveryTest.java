/*
 * Runs the spark rule discovery job on a new router under a connected device, waits for it to
 * complete successfully, and checks that the result with id r1 carries the rule's name, display
 * name, help, cost, function, `on` tag, disabled flag and mod time.
 */
package com.galvito.haystack.alarm;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.alarm.folio.BHaystackSparkAlarmRouter;
import com.galvito.haystack.alarm.folio.BHaystackSparkRuleDiscoveryResult;

import com.galvito.haystack.alarm.folio.BHaystackSparkRuleDiscoveryJob;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;

import org.junit.Test;

/** J16: the router's discovery job lists the server's rules with their tags. */
public class SparkRuleDiscoveryTest
{
  @Test
  public void discoveryListsEveryRuleWithItsTags() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("SparkDisc");
    BHaystackSparkAlarmRouter router = new BHaystackSparkAlarmRouter();
    d.getAlarms().add("SparkRouter", router);
    // `submitDiscoveryJob` returns an ord, and `get()` resolves it to the job component.
    BHaystackSparkRuleDiscoveryJob job = (BHaystackSparkRuleDiscoveryJob)router.submitDiscoveryJob().get();
    waitFor("discovery", () -> job.getJobState().isComplete());
    assertEquals(BJobState.success, job.getJobState());
    BHaystackSparkRuleDiscoveryResult r1 = null;
    // Every child is cast to a discovery result. If several match r1, the last one is kept.
    for (BComponent c : job.getResults().getChildComponents())
      if (((BHaystackSparkRuleDiscoveryResult)c).getId().equals("r1")) r1 = (BHaystackSparkRuleDiscoveryResult)c;
    assertNotNull(r1);
    // The slot name escapes the space as `$20`, while the display name keeps it as is.
    assertEquals("High$20Temp", r1.getName());
    assertEquals("High Temp", r1.getDisplayName());
    assertEquals("Supply above limit", r1.getHelp());
    assertEquals("low", r1.getRuleCost());
    assertEquals("highTemp", r1.getRuleFunc());
    assertEquals("equip", r1.getRuleOn());
    assertFalse(r1.getDisabled());
    assertFalse(r1.getMod().isNull());
  }
}
