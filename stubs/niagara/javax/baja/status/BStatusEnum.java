// Stand-in for the Niagara framework class javax.baja.status.BStatusEnum, written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusEnum extends BStatusValue
{
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BStatusEnum.class);
  public Type getType() { return TYPE; }

  public BStatusEnum() {}
  public BStatusEnum(BEnum v) { setValue(BDynamicEnum.make(v)); }

  public BDynamicEnum getValue() { return (BDynamicEnum)get(value); }
  public void setValue(BDynamicEnum v) { set(value, v, null); }
  public Property getValueProperty() { return value; }
}
