// Stand-in for the Niagara framework class javax.baja.sys.BComponentEventMask, written from this module's callers.
package javax.baja.sys;

public final class BComponentEventMask extends BSimple
{
  public static final BComponentEventMask NONE = new BComponentEventMask(0);
  public static final BComponentEventMask ALL_EVENTS = new BComponentEventMask(-1);
  public static final BComponentEventMask PROPERTY_EVENTS = new BComponentEventMask(0x1f);
  public static final BComponentEventMask DEFAULT = ALL_EVENTS;
  public static final Type TYPE = Sys.loadType(BComponentEventMask.class);

  private final int bits;

  private BComponentEventMask(int bits) { this.bits = bits; }

  /** bits is a set of (1 << event id). */
  public static BComponentEventMask make(int bits) { return new BComponentEventMask(bits); }

  public Type getType() { return TYPE; }
  public boolean includes(int id) { return (bits & (1 << id)) != 0; }
  public String encodeToString() { return Integer.toHexString(bits); }
  public BObject decodeFromString(String s) { return make((int)Long.parseLong(s.trim(), 16)); }
}
