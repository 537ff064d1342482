// Stand-in for the Niagara framework class javax.baja.driver.point.BPointFolder, written from this module's callers.
package javax.baja.driver.point;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A folder of proxy points under a point device extension. */
public class BPointFolder extends BComponent {
  public static final Type TYPE = Sys.loadType(BPointFolder.class);
  public Type getType() { return TYPE; }

  public BPointDeviceExt getDeviceExt() {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BPointDeviceExt) return (BPointDeviceExt) c;
    return null;
  }
}
