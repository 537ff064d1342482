// Stand-in for the Niagara framework class javax.baja.control.BPointExtension, written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A child of a control point told of every change of the point's out. */
public abstract class BPointExtension extends BComponent {
  public static final Type TYPE = Sys.loadType(BPointExtension.class);
  public Type getType() { return TYPE; }

  public BControlPoint getParentPoint() {
    return getParent() instanceof BControlPoint ? (BControlPoint) getParent() : null;
  }

  /** Called by the parent point after its out changed; extensions override what they need. */
  public void onExecute(BStatusValue out, Context cx) { }
}
