// Stand-in for the Niagara framework class javax.baja.gx.BImage, written from this module's callers.
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An image named by its ord; nothing is loaded or drawn here. */
public final class BImage extends BSimple
{
  public static final Type TYPE = Sys.loadType(BImage.class);
  public Type getType() { return TYPE; }

  public static BImage make(String ord) { return new BImage(ord == null ? "" : ord); }
  public static BImage make(BIcon icon) { return make(icon == null ? null : icon.encodeToString()); }

  private final String ord;

  private BImage(String ord) { this.ord = ord; }

  public boolean isNull() { return ord.isEmpty(); }
  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
}
