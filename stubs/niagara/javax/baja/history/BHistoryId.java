// Stand-in for the Niagara framework class javax.baja.history.BHistoryId, written from this module's callers.
package javax.baja.history;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A history id "/device/name". */
public final class BHistoryId extends BSimple {
  public static final BHistoryId NULL = new BHistoryId("", "");
  public static final Type TYPE = Sys.loadType(BHistoryId.class);
  public Type getType() { return TYPE; }

  public static BHistoryId make(String deviceName, String historyName) {
    return new BHistoryId(deviceName, historyName);
  }

  public static BHistoryId make(String id) {
    String[] p = id.split("/");
    if (p.length != 3 || !p[0].isEmpty() || p[1].isEmpty() || p[2].isEmpty())
      throw new IllegalArgumentException("Invalid history id: " + id);
    return new BHistoryId(p[1], p[2]);
  }

  private BHistoryId(String deviceName, String historyName) {
    this.deviceName = deviceName;
    this.historyName = historyName;
  }

  public String getDeviceName() { return deviceName; }

  public String getHistoryName() { return historyName; }

  public String encodeToString() { return "/" + deviceName + "/" + historyName; }

  public BHistoryId decodeFromString(String s) { return make(s); }

  private final String deviceName;
  private final String historyName;
}
