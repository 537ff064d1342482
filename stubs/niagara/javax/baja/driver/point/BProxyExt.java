// Stand-in for the Niagara framework class javax.baja.driver.point.BProxyExt, written from this module's callers.
package javax.baja.driver.point;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.BDevice;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A proxy extension bound to the device whose point device extension holds its point. */
public abstract class BProxyExt extends BAbstractProxyExt {
  public static final Type TYPE = Sys.loadType(BProxyExt.class);
  public Type getType() { return TYPE; }

  public BDevice getDevice() {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDevice) return (BDevice) c;
    return null;
  }
}
