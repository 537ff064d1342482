// Stand-in for the Niagara framework class javax.baja.control.trigger.BIntervalTriggerMode, written from this module's callers.
package javax.baja.control.trigger;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Fire every interval. */
public class BIntervalTriggerMode extends BStruct {
  /**
   * Only an interval; the framework's mode can also limit firing to set hours and weekdays.
   */
  public static final Property interval = newProperty(0, BRelTime.makeMinutes(1), null);

  public static final Type TYPE = Sys.loadType(BIntervalTriggerMode.class);
  public Type getType() { return TYPE; }

  public static BIntervalTriggerMode make(BRelTime interval) {
    BIntervalTriggerMode m = new BIntervalTriggerMode();
    m.setInterval(interval);
    return m;
  }

  public BRelTime getInterval() { return (BRelTime) get(interval); }
  public void setInterval(BRelTime v) { set(interval, v, null); }
}
