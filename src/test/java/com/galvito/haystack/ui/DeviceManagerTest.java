/*
 * Drives BHaystackDeviceManager on a connected network by calling its model, controller and learn
 * hooks directly, in the order Discover, Add and Match use them. names turns a column array into
 * its names so columns can be compared as lists. The test then saves the manager's state and loads
 * a second manager on the same network to check that the learn rows and the discovery job carry
 * over.
 */
package com.galvito.haystack.ui;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackDeviceFolder;
import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.BHaystackNetworkDiscoveryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.junit.Test;

/** J5 network discovery and J30 the device manager on the example network, through their hooks. */
public class DeviceManagerTest
{
  private static List<String> names(MgrColumn[] cols)
  {
    List<String> names = new ArrayList<>();
    for (MgrColumn c : cols) names.add(c.getName());
    return names;
  }

  @Test
  public void managerLearnsAndAddsHaystackDevices() throws Exception
  {
    BHaystackNetwork net = connectedNetwork();
    BHaystackDeviceManager mgr = new BHaystackDeviceManager();
    mgr.loadValue(net);
    // The column order is asserted exactly, so adding or moving a column breaks this check.
    assertEquals(Arrays.asList("Name", "Type", "Shortcuts", "status", "enabled", "url", "overrideNetworkAuth",
        "userName", "pass", "database", "state", "health", "faultCause"), names(mgr.getModel().getColumns()));
    MgrTypeInfo[] newTypes = mgr.getModel().getNewTypes();
    // A single new type is offered, and it creates a BHaystackDevice.
    assertEquals(1, newTypes.length);
    assertTrue(mgr.getModel().newInstance(newTypes[0]) instanceof BHaystackDevice);

    // Discover: the learn table shows the network discovery result
    mgr.getController().doDiscover(null);
    HaystackDeviceLearn learn = (HaystackDeviceLearn)mgr.getLearn();
    // The example discovery is expected to yield exactly one root row.
    waitFor("learn rows", () -> learn.getRoots().length == 1);
    BHaystackNetworkDiscoveryResult found = (BHaystackNetworkDiscoveryResult)learn.getRoots()[0];
    MgrColumn[] cols = learn.getColumns();
    assertEquals(Arrays.asList("Name", "address", "description"), names(cols));
    // Columns 1 and 2 are address and description, in the order asserted just above.
    assertEquals("Example Address", cols[1].get(found).toString());
    assertEquals("Example Description", cols[2].get(found).toString());

    // Add: the row becomes a new HaystackDevice under the network
    MgrTypeInfo[] types = learn.toTypes(found);
    assertEquals(BHaystackDevice.TYPE, types[0].getType());
    BComponent dev = mgr.getModel().newInstance(types[0]);
    MgrEditRow row = new MgrEditRow(dev, types[0]);
    learn.toRow(found, row);
    // Added under the network with the name toRow put into the edit row.
    net.add(row.getName(), dev);
    assertTrue(Arrays.asList(mgr.getModel().getRows()).contains(dev));
    assertEquals(found.getName(), dev.getName());

    // Match: any HaystackDevice may be matched, none counts as existing
    assertTrue(learn.isMatchable(found, dev));
    // isExisting stays false even for the device just made from this result.
    assertFalse(learn.isExisting(found, dev));
    assertFalse(learn.isMatchable(found, new BHaystackDeviceFolder()));

    // A return visit restores the learn rows and the job
    BOrd jobOrd = learn.getHaystackJob().getHandleOrd();
    mgr.saveState();
    BHaystackDeviceManager again = new BHaystackDeviceManager();
    again.loadValue(net);
    HaystackDeviceLearn learn2 = (HaystackDeviceLearn)again.getLearn();
    // assertSame: the restored row is the very same object, not an equal copy.
    assertSame(found, learn2.getRoots()[0]);
    assertEquals(jobOrd, learn2.getHaystackJob().getHandleOrd());
  }
}
