// Stand-in for the Niagara framework class javax.baja.driver.BDeviceNetwork, written from this module's callers.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A network of devices: a device of its own (status, health, ping) that is a service, pinged by its monitor. */
public abstract class BDeviceNetwork extends BDevice implements BIService {
  public static final Property monitor = newProperty(0, new BPingMonitor(), null);

  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
  public Type getType() { return TYPE; }

  public BPingMonitor getMonitor() { return (BPingMonitor) get(monitor); }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (p == enabled) for (BDevice d : getDevices()) d.updateStatus();
  }

  /** Devices directly under the network or inside device folders. */
  public BDevice[] getDevices() {
    List<BDevice> acc = new ArrayList<>();
    collect(this, acc);
    return acc.toArray(new BDevice[0]);
  }

  private static void collect(BComponent c, List<BDevice> acc) {
    for (BComponent k : c.getChildComponents())
      if (k instanceof BDevice) acc.add((BDevice) k);
      else if (k instanceof BDeviceFolder) collect(k, acc);
  }

  /** Nav children are the devices and device folders. */
  public BINavNode[] getNavChildren() {
    List<BINavNode> acc = new ArrayList<>();
    for (BComponent k : getChildComponents())
      if (k instanceof BDevice || k instanceof BDeviceFolder) acc.add(k);
    return acc.toArray(new BINavNode[0]);
  }

  public Type getDeviceType() { return BDevice.TYPE; }
  public Type getDeviceFolderType() { return BDeviceFolder.TYPE; }
  public Type[] getServiceTypes() { return new Type[] { getType() }; }
  public void serviceStarted() throws Exception { }
  public void serviceStopped() throws Exception { }
}
