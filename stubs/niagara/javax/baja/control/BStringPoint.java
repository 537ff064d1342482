// Stand-in for the Niagara framework class javax.baja.control.BStringPoint, written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A read-only string point. */
public class BStringPoint extends BControlPoint {
  public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusString(), null);

  public static final Type TYPE = Sys.loadType(BStringPoint.class);
  public Type getType() { return TYPE; }

  public BStatusString getOut() { return (BStatusString) get(out); }
}
