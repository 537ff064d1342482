// Stand-in for the Niagara framework class javax.baja.history.BHistoryRecord, written from this module's callers.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Base of the trend records: a timestamp and a status; subclasses add the value. */
public class BHistoryRecord extends BStruct {
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);
  public static final Property status = newProperty(0, BStatus.ok, null);

  public static final Type TYPE = Sys.loadType(BHistoryRecord.class);
  public Type getType() { return TYPE; }

  public BAbsTime getTimestamp() { return (BAbsTime) get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
}
