// Stand-in for the Niagara framework class javax.baja.driver.point.BPointDeviceExt, written from this module's callers.
package javax.baja.driver.point;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The device extension holding a device's proxy points (and point folders). */
public abstract class BPointDeviceExt extends BDeviceExt {
  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
  public Type getType() { return TYPE; }

  public Type getDeviceType() { return BDevice.TYPE; }
  public Type getPointFolderType() { return BPointFolder.TYPE; }
  public Type getProxyExtType() { return BProxyExt.TYPE; }
}
