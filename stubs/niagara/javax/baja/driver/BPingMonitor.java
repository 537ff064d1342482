// Stand-in for the Niagara framework's network ping monitor (javax.baja.driver), written from this module's callers.
package javax.baja.driver;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Pings its parent network and the network's enabled devices (through their postPing) at steady
 * state and then every pingFrequency, while running and pingEnabled.
 */
public class BPingMonitor extends BComponent {
  public static final Property pingEnabled = newProperty(0, true, null);
  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);
  public static final Action pingAll = newAction(Flags.HIDDEN, null);

  public static final Type TYPE = Sys.loadType(BPingMonitor.class);
  public Type getType() { return TYPE; }

  public boolean getPingEnabled() { return getBoolean(pingEnabled); }
  public BRelTime getPingFrequency() { return (BRelTime) get(pingFrequency); }

  public void started() throws Exception { super.started(); schedule(); }
  public void stopped() throws Exception { cancel(); super.stopped(); }
  public void atSteadyState() throws Exception { super.atSteadyState(); Clock.schedule(this, BRelTime.make(0L), pingAll, null); }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (p == pingFrequency && isRunning()) schedule();
  }

  public void doPingAll() {
    if (!isRunning() || !getPingEnabled() || !(getParent() instanceof BDeviceNetwork)) return;
    BDeviceNetwork net = (BDeviceNetwork) getParent();
    if (net.isDisabled()) return;
    net.postPing();
    for (BDevice d : net.getDevices())
      if (!d.isDisabled()) d.postPing();
  }

  private synchronized void schedule() {
    cancel();
    ticket = Clock.schedulePeriodically(this, getPingFrequency(), pingAll, null);
  }

  private synchronized void cancel() {
    if (ticket != null) ticket.cancel();
    ticket = null;
  }

  private Clock.Ticket ticket;
}
