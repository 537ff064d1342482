// Stand-in for the Niagara framework class javax.baja.sys.BStation, written from this module's callers.
package javax.baja.sys;

public class BStation extends BComponent
{
  public static final Property stationName = newProperty(0, "station", null);

  public static final Type TYPE = Sys.loadType(BStation.class);


  public String getStationName() { return getString(stationName); }
  public void setStationName(String v) { setString(stationName, v, null); }

  /** The mounted component with this handle, or null. */
  public BComponent findByHandle(Object handle) { return handle == null ? null : BComponent.byHandle.get(handle.toString()); }
}
