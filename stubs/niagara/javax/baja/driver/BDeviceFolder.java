// Stand-in for the Niagara framework class javax.baja.driver.BDeviceFolder, written from this module's callers.
package javax.baja.driver;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A folder of devices (or further folders) under a network. */
public class BDeviceFolder extends BComponent {
  public static final Type TYPE = Sys.loadType(BDeviceFolder.class);
  public Type getType() { return TYPE; }
}
