// Stand-in for the Niagara framework class javax.baja.alarm.BAlarmClass, written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/**
 * An alarm class under the alarm service. Each alarm routed to it is fired on its "alarm" topic;
 * recipients (such as the Haystack alarm watch) link that topic to their routeAlarm action.
 */
public class BAlarmClass extends BComponent {
  public static final Topic alarm = newTopic(0, null);

  public static final Type TYPE = Sys.loadType(BAlarmClass.class);
  public Type getType() { return TYPE; }

  public void routeAlarm(BAlarmRecord rec) { fire(alarm, rec, null); }
}
