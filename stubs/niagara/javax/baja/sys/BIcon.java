// Stand-in for the Niagara framework class javax.baja.sys.BIcon, written from this module's callers.
package javax.baja.sys;

public final class BIcon extends BSimple
{
  public static final BIcon DEFAULT = new BIcon("");
  public static final Type TYPE = Sys.loadType(BIcon.class);

  private final String ord;

  private BIcon(String ord) { this.ord = ord; }

  public static BIcon make(String ord) { return new BIcon(ord); }
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }

  public Type getType() { return TYPE; }
  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
}
