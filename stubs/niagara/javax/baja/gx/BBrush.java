// Stand-in for the Niagara framework class javax.baja.gx.BBrush, written from this module's callers.
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBrush extends BSimple
{
  public static final Type TYPE = Sys.loadType(BBrush.class);
  public Type getType() { return TYPE; }

  /**
   * Solid brushes only here; the real BBrush also has gradient and image brushes.
   */
  public static BBrush makeSolid(BColor color) { return new BBrush(color); }

  private final BColor color;

  private BBrush(BColor color) { this.color = color; }

  public String encodeToString() { return color.encodeToString(); }
  public BObject decodeFromString(String s) { return new BBrush((BColor)color.decodeFromString(s)); }
}
