// Stand-in for the Niagara framework class javax.baja.driver.BDeviceNetwork, written from this module's callers.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.nav.BINavNode;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/** A network of devices: status from enabled, fatal fault and health; pinged by its monitor. */
public abstract class BDeviceNetwork extends BComponent implements BIService, BIStatus {
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property health = newProperty(Flags.READONLY, new BHealth(), null);
  public static final Property monitor = newProperty(0, new BPingMonitor(), null);
  public static final Action ping = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  public BHealth getHealth() { return (BHealth) get(health); }
  public BPingMonitor getMonitor() { return (BPingMonitor) get(monitor); }
  public void ping() { invoke(ping, null, null); }

  public abstract void doPing() throws Exception;

  /** Called by the ping monitor; goes through post so subclasses can queue it. */
  public IFuture postPing() { return post(ping, null, null); }

  public void pingOk() { getHealth().pingOk(); }
  public void pingFail(String cause) { getHealth().pingFail(cause); }

  public void configFatal(String cause) {
    fatal = true;
    setFaultCause(cause);
    updateStatus();
  }

  public boolean isDown() { return getStatus().isDown(); }
  public boolean isDisabled() { return getStatus().isDisabled(); }
  public boolean isFault() { return getStatus().isFault(); }
  public boolean isFatalFault() { return fatal; }

  /** Recomputes status: disabled, else fault (fatal), else down (health), else ok. */
  public void updateStatus() {
    BStatus s = !getEnabled() ? BStatus.disabled : fatal ? BStatus.fault : getHealth().getDown() ? BStatus.down : BStatus.ok;
    if (!s.equals(getStatus())) setStatus(s);
  }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (p == enabled) {
      updateStatus();
      for (BDevice d : getDevices()) d.updateStatus();
    }
  }

  public void started() throws Exception {
    super.started();
    updateStatus();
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

  public Logger getLogger() { return Logger.getLogger(getClass().getName()); }

  private volatile boolean fatal;
}
