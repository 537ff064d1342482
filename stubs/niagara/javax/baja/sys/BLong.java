// Stand-in for the Niagara framework class javax.baja.sys.BLong, written from this module's callers.
package javax.baja.sys;

public final class BLong extends BNumber
{
  public static final BLong DEFAULT = new BLong(0);
  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long value;

  private BLong(long value) { this.value = value; }

  public static BLong make(long v) { return v == 0 ? DEFAULT : new BLong(v); }
  public static BLong make(String s) { return make(Long.parseLong(s.trim())); }

  public Type getType() { return TYPE; }
  public long getLong() { return value; }
  public double getDouble() { return value; }
  public String encodeToString() { return String.valueOf(value); }
  public BObject decodeFromString(String s) { return make(s); }
}
