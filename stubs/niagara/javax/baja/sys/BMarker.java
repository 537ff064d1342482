// Stand-in for the Niagara framework class javax.baja.sys.BMarker, written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BMarker extends BSimple implements BIDataValue
{
  public static final BMarker MARKER = new BMarker();
  public static final BMarker DEFAULT = MARKER;
  public static final Type TYPE = Sys.loadType(BMarker.class);

  private BMarker() {}

  public Type getType() { return TYPE; }
  public String encodeToString() { return "M"; }
  public BObject decodeFromString(String s) { return MARKER; }
}
