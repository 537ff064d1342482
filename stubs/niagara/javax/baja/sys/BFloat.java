// Stand-in for the Niagara framework class javax.baja.sys.BFloat, written from this module's callers.
package javax.baja.sys;

public final class BFloat extends BNumber
{
  public static final BFloat DEFAULT = new BFloat(0);
  public static final Type TYPE = Sys.loadType(BFloat.class);

  private final float value;

  private BFloat(float value) { this.value = value; }

  public static BFloat make(float v) { return v == 0 ? DEFAULT : new BFloat(v); }
  public static BFloat make(String s) { return make(Float.parseFloat(s.trim())); }

  public Type getType() { return TYPE; }
  public float getFloat() { return value; }
  public double getDouble() { return value; }
  /**
   * The stub writes NaN and infinities as Java prints them, NaN and Infinity, unlike Niagara,
   * which writes nan, +inf and -inf; make(String) then rejects the Niagara forms.
   */
  public String encodeToString() { return String.valueOf(value); }
  public BObject decodeFromString(String s) { return make(s); }
}
