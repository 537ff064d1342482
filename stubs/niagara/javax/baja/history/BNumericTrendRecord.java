// Stand-in for the Niagara framework class javax.baja.history.BNumericTrendRecord, written from this module's callers.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericTrendRecord extends BHistoryRecord {
  public static final Property value = newProperty(0, 0d, null);

  public static final Type TYPE = Sys.loadType(BNumericTrendRecord.class);
  public Type getType() { return TYPE; }

  public BNumericTrendRecord() {}

  public BNumericTrendRecord(BAbsTime ts, double v, BStatus s) {
    setTimestamp(ts);
    setDouble(value, v, null);
    setStatus(s);
  }

  public double getNumeric() { return getDouble(value); }
}
