// Stand-in for the Niagara framework class javax.baja.control.util.BNumericOverride, written from this module's callers.
package javax.baja.control.util;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Numeric override argument: the value and the duration. */
public class BNumericOverride extends BOverride {
  public static final Property value = newProperty(0, 0d, null);

  public static final Type TYPE = Sys.loadType(BNumericOverride.class);
  public Type getType() { return TYPE; }

  public BNumericOverride() { }
  public BNumericOverride(double v) { setDouble(value, v, null); }

  public double getValue() { return getDouble(value); }
}
