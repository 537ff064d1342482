// Stand-in for the Niagara framework class javax.baja.control.BBooleanPoint, written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A read-only boolean point. */
public class BBooleanPoint extends BControlPoint implements BIBoolean {
  public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusBoolean(), null);

  public static final Type TYPE = Sys.loadType(BBooleanPoint.class);
  public Type getType() { return TYPE; }

  public BStatusBoolean getOut() { return (BStatusBoolean) get(out); }
  public boolean getBoolean() { return getOut().getValue(); }
}
