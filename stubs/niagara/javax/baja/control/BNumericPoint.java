// Stand-in for the Niagara framework class javax.baja.control.BNumericPoint, written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BINumeric;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A read-only numeric point. */
public class BNumericPoint extends BControlPoint implements BINumeric {
  public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(), null);

  public static final Type TYPE = Sys.loadType(BNumericPoint.class);
  public Type getType() { return TYPE; }

  public BStatusNumeric getOut() { return (BStatusNumeric) get(out); }
}
