// Stand-in for the Niagara framework's device health record (javax.baja.driver), written from this module's callers.
package javax.baja.driver;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Ping health of a network or device; every change recomputes the owner's status. */
public class BHealth extends BStruct {
  public static final Property down = newProperty(0, false, null);
  public static final Property lastOkTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastFailTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastFailCause = newProperty(0, "", null);

  public static final Type TYPE = Sys.loadType(BHealth.class);
  public Type getType() { return TYPE; }

  public boolean getDown() { return getBoolean(down); }
  public boolean isDown() { return getDown(); }
  public BAbsTime getLastOkTime() { return (BAbsTime) get(lastOkTime); }
  public String getLastFailCause() { return getString(lastFailCause); }

  public void setDown(boolean v) {
    setBoolean(down, v, null);
    ownerStatus();
  }

  public void pingOk() {
    set(lastOkTime, BAbsTime.now(), null);
    setDown(false);
  }

  public void pingFail(String cause) {
    set(lastFailTime, BAbsTime.now(), null);
    setString(lastFailCause, cause == null ? "" : cause, null);
    setDown(true);
  }

  private void ownerStatus() {
    BComplex p = getParent();
    if (p instanceof BDevice) ((BDevice) p).updateStatus();
  }
}
