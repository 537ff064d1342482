// Stand-in for the Niagara framework class javax.baja.history.BHistoryDevice, written from this module's callers.
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A device of the history space: the histories sharing one device name. */
public class BHistoryDevice extends BObject {
  public static final Type TYPE = Sys.loadType(BHistoryDevice.class);
  public Type getType() { return TYPE; }

  public BHistoryDevice(String deviceName) { this.deviceName = deviceName; }

  public String getDeviceName() { return deviceName; }

  private final String deviceName;
}
