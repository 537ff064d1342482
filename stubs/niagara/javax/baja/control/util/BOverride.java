// Stand-in for the Niagara framework class javax.baja.control.util.BOverride, written from this module's callers.
package javax.baja.control.util;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An override argument: its duration (zero: until released). */
public class BOverride extends BStruct {
  public static final Property duration = newProperty(0, BRelTime.make(0L), null);

  public static final Type TYPE = Sys.loadType(BOverride.class);
  public Type getType() { return TYPE; }

  public BRelTime getDuration() { return (BRelTime) get(duration); }
}
