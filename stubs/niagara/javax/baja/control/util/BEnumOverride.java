// Stand-in for the Niagara framework class javax.baja.control.util.BEnumOverride, written from this module's callers.
package javax.baja.control.util;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An Enum override argument: the value and the duration. */
public class BEnumOverride extends BOverride {
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BEnumOverride.class);
  public Type getType() { return TYPE; }

  public BEnumOverride() { }
  public BEnumOverride(BDynamicEnum v) { set(value, v, null); }

  public BDynamicEnum getValue() { return (BDynamicEnum) get(value); }
}
