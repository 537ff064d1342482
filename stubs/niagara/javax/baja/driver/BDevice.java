// Stand-in for the Niagara framework class javax.baja.driver.BDevice, written from this module's callers.
package javax.baja.driver;

import java.util.logging.Logger;

import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

/** A device under a network: status from enabled (its own and the network's), fatal fault and health. */
public abstract class BDevice extends BComponent implements BIStatus {
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property health = newProperty(Flags.READONLY, new BHealth(), null);
  public static final Action ping = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BDevice.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }
  public BHealth getHealth() { return (BHealth) get(health); }
  public void ping() { invoke(ping, null, null); }

  public abstract void doPing() throws Exception;

  /** Called by the network's ping monitor. */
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

  public BDeviceNetwork getNetwork() {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDeviceNetwork) return (BDeviceNetwork) c;
    return null;
  }

  public void updateStatus() {
    BDeviceNetwork net = getNetwork();
    boolean off = !getEnabled() || (net != null && !net.getEnabled());
    // Exactly one status is picked here, disabled before fault before down; the framework's device
    // status is a bit set that can combine several flags.
    BStatus s = off ? BStatus.disabled : fatal ? BStatus.fault : getHealth().getDown() ? BStatus.down : BStatus.ok;
    if (!s.equals(getStatus())) setStatus(s);
  }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (p == enabled) updateStatus();
  }

  public void started() throws Exception {
    super.started();
    updateStatus();
  }

  public Logger getLogger() { return Logger.getLogger(getClass().getName()); }

  private volatile boolean fatal;
}
