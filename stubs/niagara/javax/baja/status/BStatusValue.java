// Stand-in for the Niagara framework class javax.baja.status.BStatusValue, written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A value with a status; each kind adds its own "value" property. */
public abstract class BStatusValue extends BStruct implements BIStatusValue, BIStatus
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public static final Type TYPE = Sys.loadType(BStatusValue.class);
  public Type getType() { return TYPE; }

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public BStatusValue getStatusValue() { return this; }

  public abstract Property getValueProperty();
  public BValue getValueValue() { return get(getValueProperty()); }
  public void setValueValue(BValue v) { set(getValueProperty(), v, null); }

  public String toString(Context cx) { return getValueValue().toString(cx) + " " + getStatus().toString(cx); }
}
