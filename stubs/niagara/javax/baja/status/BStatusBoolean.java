// Stand-in for the Niagara framework class javax.baja.status.BStatusBoolean, written from this module's callers.
package javax.baja.status;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusBoolean extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);

  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);
  public Type getType() { return TYPE; }

  public BStatusBoolean() {}
  public BStatusBoolean(boolean v) { setValue(v); }

  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }
  public Property getValueProperty() { return value; }
}
