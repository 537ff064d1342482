// Stand-in for the Niagara framework class javax.baja.alarm.BAlarmRecord, written from this module's callers.
package javax.baja.alarm;

import javax.baja.naming.BOrdList;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

/** One alarm: identified by its uuid, stored in the alarm database and routed to alarm classes. */
public class BAlarmRecord extends BStruct {
  /**
   * This stub declares only these ten properties, while the Niagara BAlarmRecord also has
   * ackRequired, priority, alarmTransition and lastUpdate, so records built here carry none of
   * those fields.
   */
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);
  public static final Property uuid = newProperty(0, BUuid.DEFAULT, null);
  public static final Property source = newProperty(0, BOrdList.NULL, null);
  public static final Property sourceState = newProperty(0, BSourceState.normal, null);
  public static final Property ackState = newProperty(0, BAckState.unacked, null);
  public static final Property ackTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property normalTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property alarmClass = newProperty(0, "", null);
  public static final Property user = newProperty(0, "", null);
  public static final Property alarmData = newProperty(0, BFacets.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BAlarmRecord.class);
  public Type getType() { return TYPE; }

  public BAlarmRecord() {}

  public BAlarmRecord(BUuid uuid) { setUuid(uuid); }

  /** Marks the alarm acknowledged now, unless it already is. */
  public void ackAlarm() {
    if (getAckState() == BAckState.acked) return;
    setAckState(BAckState.acked);
    setAckTime(BAbsTime.now());
  }

  public BAbsTime getTimestamp() { return (BAbsTime) get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  public BUuid getUuid() { return (BUuid) get(uuid); }
  public void setUuid(BUuid v) { set(uuid, v, null); }

  public BOrdList getSource() { return (BOrdList) get(source); }
  public void setSource(BOrdList v) { set(source, v, null); }

  public BSourceState getSourceState() { return (BSourceState) get(sourceState); }
  public void setSourceState(BSourceState v) { set(sourceState, v, null); }

  public BAckState getAckState() { return (BAckState) get(ackState); }
  public void setAckState(BAckState v) { set(ackState, v, null); }

  public BAbsTime getAckTime() { return (BAbsTime) get(ackTime); }
  public void setAckTime(BAbsTime v) { set(ackTime, v, null); }

  public BAbsTime getNormalTime() { return (BAbsTime) get(normalTime); }
  public void setNormalTime(BAbsTime v) { set(normalTime, v, null); }

  public String getAlarmClass() { return getString(alarmClass); }
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }

  public String getUser() { return getString(user); }
  public void setUser(String v) { setString(user, v, null); }

  public BFacets getAlarmData() { return (BFacets) get(alarmData); }
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }
}
