// Stand-in for the Niagara framework class javax.baja.history.BStringTrendRecord, written from this module's callers.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringTrendRecord extends BHistoryRecord {
  public static final Property value = newProperty(0, "", null);

  public static final Type TYPE = Sys.loadType(BStringTrendRecord.class);
  public Type getType() { return TYPE; }

  public BStringTrendRecord() {}

  public BStringTrendRecord(BAbsTime ts, String v, BStatus s) {
    setTimestamp(ts);
    setString(value, v, null);
    setStatus(s);
  }

  public String getValue() { return getString(value); }
}
