// Stand-in for the Niagara framework class javax.baja.alarm.BAlarmService, written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The station's alarm service: stores routed alarms in its database and passes each one to its
 * alarm class (a BAlarmClass child of that name, else defaultAlarmClass).
 */
public class BAlarmService extends BComponent implements BIService {
  public static final Property alarmDb = newProperty(0, new BAlarmDatabase(), null);
  public static final Property defaultAlarmClass = newProperty(0, new BAlarmClass(), null);

  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  public Type getType() { return TYPE; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void serviceStarted() {}

  public void serviceStopped() {}

  public BAlarmDatabase getAlarmDb() { return (BAlarmDatabase) get(alarmDb); }

  public BAlarmClass getDefaultAlarmClass() { return (BAlarmClass) get(defaultAlarmClass); }

  /** Stores the record (an update when its uuid is stored already) and routes it to its class. */
  public void routeAlarm(BAlarmRecord rec) {
    AlarmDbConnection conn = getAlarmDb().getDbConnection(null);
    conn.update(rec);
    conn.close();
    lookupAlarmClass(rec.getAlarmClass()).routeAlarm(rec);
  }

  /**
   * Acknowledges an alarm: its source handles the ack when it is an alarm source; otherwise the
   * record is marked acked and routed here.
   */
  public void ackAlarm(BAlarmRecord rec) {
    BObject src = null;
    try {
      src = rec.getSource().get(0).get();
    } catch (Exception e) {
      // no resolvable source
    }
    if (src instanceof BIAlarmSource) {
      ((BIAlarmSource) src).ackAlarm(rec);
    } else {
      rec.ackAlarm();
      routeAlarm(rec);
    }
  }

  public BAlarmClass lookupAlarmClass(String name) {
    BValue v = name.isEmpty() ? null : get(name);
    return v instanceof BAlarmClass ? (BAlarmClass) v : getDefaultAlarmClass();
  }
}
