// Stand-in for the Niagara framework class javax.baja.control.trigger.BTimeTrigger, written from this module's callers.
package javax.baja.control.trigger;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/** While running, fires its fireTrigger topic (and so its links) once per triggerMode interval. */
public class BTimeTrigger extends BComponent {
  public static final Property triggerMode = newProperty(0, new BIntervalTriggerMode(), null);
  public static final Property lastTrigger = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Property nextTrigger = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Topic fireTrigger = newTopic(0, null);
  public static final Action tick = newAction(Flags.HIDDEN, null);

  public static final Type TYPE = Sys.loadType(BTimeTrigger.class);
  public Type getType() { return TYPE; }

  public BTimeTrigger() { }
  public BTimeTrigger(BIntervalTriggerMode mode) { setTriggerMode(mode); }

  /**
   * Only interval modes here; the framework's trigger also takes daily and manual modes.
   */
  public BIntervalTriggerMode getTriggerMode() { return (BIntervalTriggerMode) get(triggerMode); }
  public void setTriggerMode(BIntervalTriggerMode v) { set(triggerMode, v, null); }

  public void started() throws Exception { super.started(); schedule(); }
  public void stopped() throws Exception { cancel(); super.stopped(); }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    if (p == triggerMode && isRunning()) schedule();
  }

  public void doTick() {
    if (!isRunning()) return;
    set(lastTrigger, BAbsTime.now(), null);
    set(nextTrigger, BAbsTime.now().add(getTriggerMode().getInterval()), null);
    fire(fireTrigger, null, null);
  }

  private synchronized void schedule() {
    cancel();
    BRelTime interval = getTriggerMode().getInterval();
    set(nextTrigger, BAbsTime.now().add(interval), null);
    ticket = Clock.schedulePeriodically(this, interval, tick, null);
  }

  private synchronized void cancel() {
    if (ticket != null) ticket.cancel();
    ticket = null;
  }

  private Clock.Ticket ticket;
}
