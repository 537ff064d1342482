// Stand-in for the Niagara framework class javax.baja.sys.BInteger, written from this module's callers.
package javax.baja.sys;

public final class BInteger extends BNumber
{
  public static final BInteger DEFAULT = new BInteger(0);
  public static final Type TYPE = Sys.loadType(BInteger.class);

  private final int value;

  private BInteger(int value) { this.value = value; }

  public static BInteger make(int v) { return v == 0 ? DEFAULT : new BInteger(v); }
  public static BInteger make(String s) { return make(Integer.parseInt(s.trim())); }

  public Type getType() { return TYPE; }
  public int getInt() { return value; }
  public double getDouble() { return value; }
  public String encodeToString() { return String.valueOf(value); }
  public BObject decodeFromString(String s) { return make(s); }
}
