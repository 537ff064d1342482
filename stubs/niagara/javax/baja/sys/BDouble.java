// Stand-in for the Niagara framework class javax.baja.sys.BDouble, written from this module's callers.
package javax.baja.sys;

public final class BDouble extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0);
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double value;

  private BDouble(double value) { this.value = value; }

  public static BDouble make(double v) { return v == 0 ? DEFAULT : new BDouble(v); }
  public static BDouble make(String s) { return make(Double.parseDouble(s.trim())); }

  public Type getType() { return TYPE; }
  public double getDouble() { return value; }
  /**
   * The stub writes NaN and infinities as Java prints them, NaN and Infinity, unlike Niagara,
   * which writes nan, +inf and -inf; make(String) then rejects the Niagara forms.
   */
  public String encodeToString() { return String.valueOf(value); }
  public BObject decodeFromString(String s) { return make(s); }
}
