// Stand-in for the Niagara framework class javax.baja.history.BEnumTrendRecord, written from this module's callers.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumTrendRecord extends BHistoryRecord {
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BEnumTrendRecord.class);
  public Type getType() { return TYPE; }

  public BEnumTrendRecord() {}

  public BEnumTrendRecord(BAbsTime ts, BDynamicEnum v, BStatus s) {
    setTimestamp(ts);
    set(value, v, null);
    setStatus(s);
  }

  public BDynamicEnum getValue() { return (BDynamicEnum) get(value); }
}
