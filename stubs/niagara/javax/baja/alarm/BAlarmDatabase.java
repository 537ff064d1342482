// Stand-in for the Niagara framework class javax.baja.alarm.BAlarmDatabase, written from this module's callers.
package javax.baja.alarm;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's alarm database, kept in memory: records by uuid. */
public class BAlarmDatabase extends BComponent {
  public static final Type TYPE = Sys.loadType(BAlarmDatabase.class);
  public Type getType() { return TYPE; }

  public AlarmDbConnection getDbConnection(Context cx) { return new AlarmDbConnection(this); }

  final Map<String, BAlarmRecord> records = new LinkedHashMap<>();
}
