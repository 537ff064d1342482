// Stand-in for the Niagara framework class javax.baja.history.BBooleanTrendRecord, written from this module's callers.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanTrendRecord extends BHistoryRecord {
  public static final Property value = newProperty(0, false, null);

  public static final Type TYPE = Sys.loadType(BBooleanTrendRecord.class);
  public Type getType() { return TYPE; }

  public BBooleanTrendRecord() {}

  public BBooleanTrendRecord(BAbsTime ts, boolean v, BStatus s) {
    setTimestamp(ts);
    setBoolean(value, v, null);
    setStatus(s);
  }

  public boolean getBoolean() { return getBoolean(value); }
}
