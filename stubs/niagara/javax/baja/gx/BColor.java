// Stand-in for the Niagara framework class javax.baja.gx.BColor, written from this module's callers.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BColor extends BSimple
{
  public static final BColor white = new BColor("#ffffff");

  public static final Type TYPE = Sys.loadType(BColor.class);
  public Type getType() { return TYPE; }

  private final String rgb;

  private BColor(String rgb) { this.rgb = rgb; }

  public String encodeToString() { return rgb; }
  public BObject decodeFromString(String s) { return new BColor(s); }
}
