// Stand-in for the Niagara framework class javax.baja.control.util.BBooleanOverride, written from this module's callers.
package javax.baja.control.util;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Boolean override argument: the value and the duration. */
public class BBooleanOverride extends BOverride {
  public static final Property value = newProperty(0, false, null);

  public static final Type TYPE = Sys.loadType(BBooleanOverride.class);
  public Type getType() { return TYPE; }

  public BBooleanOverride() { }
  public BBooleanOverride(boolean v) { setBoolean(value, v, null); }

  public boolean getValue() { return getBoolean(value); }
}
