// Stand-in for the Niagara framework class javax.baja.control.util.BStringOverride, written from this module's callers.
package javax.baja.control.util;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A String override argument: the value and the duration. */
public class BStringOverride extends BOverride {
  public static final Property value = newProperty(0, "", null);

  public static final Type TYPE = Sys.loadType(BStringOverride.class);
  public Type getType() { return TYPE; }

  public BStringOverride() { }
  public BStringOverride(String v) { setString(value, v, null); }

  public String getValue() { return getString(value); }
}
