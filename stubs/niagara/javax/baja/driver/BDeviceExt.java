// Stand-in for the Niagara framework class javax.baja.driver.BDeviceExt, written from this module's callers.
package javax.baja.driver;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An extension component of a device (points, and so on). */
public abstract class BDeviceExt extends BComponent {
  public static final Type TYPE = Sys.loadType(BDeviceExt.class);
  public Type getType() { return TYPE; }

  public BDevice getDevice() {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDevice) return (BDevice) c;
    return null;
  }
}
