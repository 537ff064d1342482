// Stand-in for the Niagara framework interface javax.baja.alarm.BIAlarmSource, written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A component that raises alarms and handles their acknowledgement. */
public interface BIAlarmSource extends BIObject {
  Type TYPE = Sys.loadType(BIAlarmSource.class);

  BBoolean ackAlarm(BAlarmRecord ackRequest);
}
