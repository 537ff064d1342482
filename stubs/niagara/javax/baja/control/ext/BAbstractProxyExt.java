// Stand-in for the Niagara framework class javax.baja.control.ext.BAbstractProxyExt, written from this module's callers.
package javax.baja.control.ext;

import javax.baja.control.BControlPoint;
import javax.baja.control.BPointExtension;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A point's link to a device value. readOk / readFail feed the parent point's out (value and
 * status, or fault with faultCause). While the ext runs it is read-subscribed (readSubscribed /
 * readUnsubscribed). When a writable parent's out changes to a new value from one of its levels,
 * it becomes the write value and write(cx) is called; the subclass reports writeOk / writeFail.
 */
public abstract class BAbstractProxyExt extends BPointExtension {
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public static final Type TYPE = Sys.loadType(BAbstractProxyExt.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  /** The last value read; before any read, a copy of the parent's out with null status. */
  public BStatusValue getReadValue() {
    if (readValue == null && getParentPoint() != null) {
      readValue = (BStatusValue) getParentPoint().getOut().newCopy();
      readValue.setStatus(BStatus.nullStatus);
    }
    return readValue;
  }

  /** The value to write (or last written); null before the first write. */
  public BStatusValue getWriteValue() { return writeValue; }

  public void readOk(BStatusValue v) {
    readValue = (BStatusValue) v.newCopy();
    report(BStatus.ok, "");
  }

  public void readFail(String cause) { report(BStatus.fault, cause); }

  public void writeOk(BStatusValue v) {
    writeValue = (BStatusValue) v.newCopy();
    report(BStatus.ok, "");
  }

  public void writeFail(String cause) { report(BStatus.fault, cause); }

  /** Writes getWriteValue() to the device; true when a write was started. */
  public boolean write(Context cx) throws Exception { return false; }

  public void readSubscribed(Context cx) throws Exception { }
  public void readUnsubscribed(Context cx) throws Exception { }

  public void started() throws Exception {
    super.started();
    readSubscribed(null);
  }

  public void stopped() throws Exception {
    readUnsubscribed(null);
    super.stopped();
  }

  public void onExecute(BStatusValue out, Context cx) {
    BControlPoint p = getParentPoint();
    if (p == null || !p.isWritable() || p.getActiveLevel() == 0) return;
    if (writeValue != null && writeValue.getValueValue().equals(out.getValueValue())) return;
    writeValue = (BStatusValue) out.newCopy();
    try { write(cx); }
    catch (Exception e) { writeFail(e.toString()); }
  }

  private void report(BStatus s, String cause) {
    setStatus(s);
    setFaultCause(cause == null ? "" : cause);
    if (getParentPoint() != null) getParentPoint().execute(null);
  }

  private volatile BStatusValue readValue;
  private volatile BStatusValue writeValue;
}
