package com.galvito.haystack.ui;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.enums.BHaystackRecTypeEnum;
import com.galvito.haystack.point.BHaystackPointDiscoveryResult;
import com.galvito.haystack.point.BHaystackProxyExt;

import java.util.Arrays;

import javax.baja.control.*;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.Test;

/** J31 point manager: learn the discovery tree, add bound proxy points, match; toTypes rules. */
public class PointManagerTest
{
  @Test
  public void learnAddsBoundProxyPointsAndMatchesThem() throws Exception
  {
    // The device below is added under this network, so the network is enabled and connected first.
    connectedNetwork();
    BHaystackDevice d = connectedDevice("mgr");
    BHaystackPointManager mgr = new BHaystackPointManager();
    mgr.loadValue(d.getPoints());
    // Discovery fills the learn table in the background, so the roots are polled until some
    // appear.
    mgr.getController().doDiscover(null);
    HaystackPointLearn learn = (HaystackPointLearn)mgr.getLearn();
    waitFor("learn roots", () -> learn.getRoots().length > 0);

    // the host's Add of a learned point: a type from toTypes, the model's new instance, toRow
    BHaystackPointDiscoveryResult setpoint = find(learn, learn.getRoots(), "p4");
    // Index 1 depends on the order toTypes gives: for a writable Number record it is NumericPoint,
    // NumericWritable, EnumPoint, EnumWritable, StringPoint, StringWritable, so [1] is the
    // NumericWritable that the cast below needs.
    MgrTypeInfo type = learn.toTypes(setpoint)[1];
    BComponent c = mgr.getModel().newInstance(type);
    MgrEditRow row = new MgrEditRow(c, type);
    learn.toRow(setpoint, row);
    // save writes the values toRow put into the row onto the new component before it is added
    // under the points.
    row.save();
    d.getPoints().add(row.getName(), c);
    BNumericWritable point = (BNumericWritable)c;
    assertEquals("p4", ((BHaystackProxyExt)point.getProxyExt()).getPointId());
    // The proxy is bound once its pointId is set, and the next poll brings the remote value into
    // out.
    waitFor("polled", () -> ((BStatusNumeric)point.getOut()).getValue() == 70);

    // The point counts as existing only for the record whose id it holds: p4 gives true and p1
    // gives false.
    assertTrue(learn.isExisting(setpoint, point));
    assertFalse(learn.isExisting(find(learn, learn.getRoots(), "p1"), point));
    assertTrue(learn.isMatchable(setpoint, point));

    // the saved state gives the next manager on the same extension the learned table
    mgr.saveState();
    // The second manager gets the very array the first one learned (assertSame), not a new
    // discovery.
    BHaystackPointManager next = new BHaystackPointManager();
    next.loadValue(d.getPoints());
    assertSame(learn.getRoots(), next.getLearn().getRoots());
  }

  @Test
  public void toTypesFollowKindAndWritable()
  {
    Type np = BNumericPoint.TYPE, nw = BNumericWritable.TYPE, ep = BEnumPoint.TYPE, ew = BEnumWritable.TYPE,
        bp = BBooleanPoint.TYPE, bw = BBooleanWritable.TYPE, sp = BStringPoint.TYPE, sw = BStringWritable.TYPE;
    // Writable types come only with the writable tag, each one right after its read-only type.
    // Number offers numeric and enum types, and Bool offers boolean. A string type always ends the
    // list, and Coord and non-point records get only that.
    assertArrayEquals(new Type[] { np, ep, sp }, types(BHaystackRecTypeEnum.point, "{point kind:\"Number\"}"));
    assertArrayEquals(new Type[] { np, nw, ep, ew, sp, sw }, types(BHaystackRecTypeEnum.point, "{point writable kind:\"Number\"}"));
    assertArrayEquals(new Type[] { bp, sp }, types(BHaystackRecTypeEnum.point, "{point kind:\"Bool\"}"));
    assertArrayEquals(new Type[] { bp, bw, sp, sw }, types(BHaystackRecTypeEnum.point, "{point writable kind:\"Bool\"}"));
    assertArrayEquals(new Type[] { sp, sw }, types(BHaystackRecTypeEnum.point, "{point writable kind:\"Str\"}"));
    assertArrayEquals(new Type[] { sp }, types(BHaystackRecTypeEnum.point, "{point kind:\"Coord\"}"));
    assertArrayEquals(new Type[] { sp }, types(BHaystackRecTypeEnum.equip, "{equip}"));
  }

  private static Type[] types(BHaystackRecTypeEnum recType, String tags)
  {
    // The result comes from a record type and Zinc tags alone, with no device or discovery behind
    // it.
    BHaystackPointDiscoveryResult r = new BHaystackPointDiscoveryResult();
    r.setRecType(recType);
    r.setTags(tags);
    MgrTypeInfo[] t = new HaystackPointLearn(new BHaystackPointManager()).toTypes(r);
    return Arrays.stream(t).map(MgrTypeInfo::getType).toArray(Type[]::new);
  }

  /**
   * Depth-first search over the learn tree. It returns the first node with the id, or null when
   * none matches.
   */
  private static BHaystackPointDiscoveryResult find(HaystackPointLearn learn, Object[] nodes, String id)
  {
    for (Object o : nodes)
    {
      if (((BHaystackPointDiscoveryResult)o).getId().equals(id)) return (BHaystackPointDiscoveryResult)o;
      BHaystackPointDiscoveryResult r = find(learn, learn.getChildren(o), id);
      if (r != null) return r;
    }
    return null;
  }
}
