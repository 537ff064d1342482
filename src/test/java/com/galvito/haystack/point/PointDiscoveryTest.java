/*
 * Runs point discovery against the test station's Haystack server and checks that the result tree
 * nests site, equip and point by their dis names. It also checks makeNav directly on equips built
 * by hand. The job is submitted through the device's points extension and waited on until
 * complete. Its results are keyed by SlotPath-escaped names. makeNav returns the top-level equips
 * and places each equip under the one its equipRef names. The two equips that name each other stay
 * on top.
 */
package com.galvito.haystack.point;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.enums.BHaystackRecTypeEnum;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.baja.job.BJobState;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;

import org.junit.Test;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HRef;

/** J11 point discovery through the points extension; makeNav nesting. */
public class PointDiscoveryTest
{
  @Test
  public void discoveryReadsTheSiteEquipPointTree() throws Exception
  {
    connectedNetwork();
    BHaystackDevice d = connectedDevice("disc");
    // submitDiscoveryJob returns an ord, and get() resolves it to the running job.
    BHaystackPointDiscoveryJob job = (BHaystackPointDiscoveryJob)d.getPoints().submitDiscoveryJob().get();
    // The job runs on its own thread, so the test waits for a complete state before reading
    // results.
    waitFor("discovery", () -> job.getJobState().isComplete());
    assertEquals(BJobState.success, job.getJobState());
    // Result slots are named by escaped dis values, because spaces and dots are not legal in slot
    // names, so every lookup escapes the display name.
    BComponent site = (BComponent)job.getResults().get(SlotPath.escape("Main Site"));
    BHaystackPointDiscoveryResult ahu = (BHaystackPointDiscoveryResult)site.get(SlotPath.escape("AHU 1"));
    assertEquals("e1", ahu.getId());
    assertEquals("p1", ((BHaystackPointDiscoveryResult)ahu.get(SlotPath.escape("Supply Temp"))).getId());
    // e2 (a dot in its dis) comes nested under e1 by its equipRef, with its own point
    BHaystackPointDiscoveryResult fan = (BHaystackPointDiscoveryResult)ahu.get(SlotPath.escape("AHU 1.Fan"));
    assertEquals("AHU 1.Fan", fan.getDisplayName());
    BHaystackPointDiscoveryResult cmd = (BHaystackPointDiscoveryResult)fan.get(SlotPath.escape("Fan Cmd"));
    assertEquals("p2", cmd.getId());
    // The leaf result records that the rec is a point, not an equip.
    assertEquals(BHaystackRecTypeEnum.point, cmd.getRecType());
  }

  @Test
  public void makeNavNestsByEquipRefAndLeavesACycleOnTop()
  {
    // a, b and c form a chain by equipRef. x and y reference each other, so neither finds a parent
    // outside the cycle, and x's parent y is not resolved.
    BHaystackEquip[] top = new BHaystackDevice().makeNav(new BHaystackEquip[] {
        equip("a", null), equip("b", "a"), equip("c", "b"), equip("x", "y"), equip("y", "x") });
    assertEquals(Set.of("a", "x", "y"), Arrays.stream(top).map(e -> e.getId().val).collect(Collectors.toSet()));
    BHaystackEquip a = Arrays.stream(top).filter(e -> e.getId().val.equals("a")).findFirst().get();
    // b is a's only equip child, and c is b's, so the chain nests two levels deep.
    BHaystackEquip b = a.getChildren(BHaystackEquip.class)[0];
    assertEquals("b", b.getId().val);
    assertEquals("c", b.getChildren(BHaystackEquip.class)[0].getId().val);
  }

  private static BHaystackEquip equip(String id, String equipRef)
  {
    // Each equip has its id as its dis and carries the equip marker, which is all makeNav is
    // given.
    HDictBuilder b = new HDictBuilder().add("id", HRef.make(id)).add("dis", id).add("equip");
    // Without an equipRef the equip has no parent and is expected at the top level.
    if (equipRef != null) b.add("equipRef", HRef.make(equipRef));
    return new BHaystackEquip(b.toDict());
  }
}
