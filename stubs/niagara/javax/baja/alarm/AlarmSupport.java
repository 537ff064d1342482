// Stand-in for the Niagara framework class javax.baja.alarm.AlarmSupport, written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.Sys;

/** Alarm helper of one alarm source and its alarm class. */
public class AlarmSupport {
  public AlarmSupport(BIAlarmSource source, String alarmClass) {
    this.alarmClass = alarmClass;
  }

  /**
   * Acknowledges a stored alarm: marks it acked and routes it through the alarm service (which
   * updates the database and tells the alarm class's recipients). False when no alarm with the
   * request's uuid is stored.
   */
  public boolean ackAlarm(BAlarmRecord ackRequest) {
    BAlarmService service = (BAlarmService) Sys.getService(BAlarmService.TYPE);
    AlarmDbConnection conn = service.getAlarmDb().getDbConnection(null);
    boolean stored = conn.getRecord(ackRequest.getUuid()) != null;
    conn.close();
    if (!stored) return false;
    ackRequest.ackAlarm();
    if (ackRequest.getAlarmClass().isEmpty()) ackRequest.setAlarmClass(alarmClass);
    service.routeAlarm(ackRequest);
    return true;
  }

  private final String alarmClass;
}
