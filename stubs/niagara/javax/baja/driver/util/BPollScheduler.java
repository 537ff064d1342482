// Stand-in for the Niagara framework class javax.baja.driver.util.BPollScheduler, written from this module's callers.
package javax.baja.driver.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** While running and pollEnabled, calls doPoll on every subscribed pollable once per normalRate. */
public abstract class BPollScheduler extends BComponent {
  public static final Property pollEnabled = newProperty(0, true, null);
  /**
   * Every pollable is polled at this one rate here; the framework's scheduler also has fast and
   * slow rates, picked per pollable.
   */
  public static final Property normalRate = newProperty(0, BRelTime.makeSeconds(5), null);
  public static final Action pollAll = newAction(Flags.HIDDEN, null);

  public static final Type TYPE = Sys.loadType(BPollScheduler.class);
  public Type getType() { return TYPE; }

  public boolean getPollEnabled() { return getBoolean(pollEnabled); }
  public BRelTime getNormalRate() { return (BRelTime) get(normalRate); }
  public void setNormalRate(BRelTime v) { set(normalRate, v, null); }

  public void subscribe(BIPollable p) { polls.add(p); }
  public void unsubscribe(BIPollable p) { polls.remove(p); }

  public abstract void doPoll(BIPollable p) throws Exception;

  public void started() throws Exception { super.started(); schedule(); }
  public void stopped() throws Exception { cancel(); super.stopped(); }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (p == normalRate && isRunning()) schedule();
  }

  public void doPollAll() {
    if (!isRunning() || !getPollEnabled()) return;
    for (BIPollable p : polls) {
      try { doPoll(p); }
      catch (Throwable e) { Logger.getLogger("driver").log(Level.WARNING, "poll " + p, e); }
    }
  }

  private synchronized void schedule() {
    cancel();
    ticket = Clock.schedulePeriodically(this, getNormalRate(), pollAll, null);
  }

  private synchronized void cancel() {
    if (ticket != null) ticket.cancel();
    ticket = null;
  }

  private final Set<BIPollable> polls = new CopyOnWriteArraySet<>();
  private Clock.Ticket ticket;
}
