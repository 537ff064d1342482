// Stand-in for the Niagara framework class javax.baja.status.BStatus, written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Status flags as bits; ok is no bit set. */
public final class BStatus extends BSimple implements BIStatus
{
  public static final int DISABLED = 0x01;
  public static final int FAULT = 0x02;
  public static final int DOWN = 0x04;
  public static final int ALARM = 0x08;
  public static final int STALE = 0x10;
  public static final int OVERRIDDEN = 0x20;
  public static final int NULL = 0x40;
  public static final int UNACKED_ALARM = 0x80;

  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };

  public static final BStatus ok = new BStatus(0);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus down = new BStatus(DOWN);
  public static final BStatus alarm = new BStatus(ALARM);
  public static final BStatus stale = new BStatus(STALE);
  public static final BStatus overridden = new BStatus(OVERRIDDEN);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus unackedAlarm = new BStatus(UNACKED_ALARM);
  public static final BStatus DEFAULT = ok;
  public static final Type TYPE = Sys.loadType(BStatus.class);

  /**
   * Only the flag bits are kept, so equals and hashCode compare bits alone; Niagara's BStatus can
   * also carry facets, which this stub neither stores nor compares.
   */
  private final int bits;

  private BStatus(int bits) { this.bits = bits; }

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  public Type getType() { return TYPE; }
  public BStatus getStatus() { return this; }
  public int getBits() { return bits; }

  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isAlarm() { return (bits & ALARM) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public boolean isOverridden() { return (bits & OVERRIDDEN) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }
  public boolean isUnackedAlarm() { return (bits & UNACKED_ALARM) != 0; }

  /** "{ok}" or the set flags, e.g. "{down,stale}". */
  public String encodeToString()
  {
    if (bits == 0) return "{ok}";
    StringBuilder s = new StringBuilder("{");
    for (int i = 0; i < NAMES.length; i++)
      if ((bits & (1 << i)) != 0) s.append(s.length() > 1 ? "," : "").append(NAMES[i]);
    return s.append('}').toString();
  }

  public BObject decodeFromString(String s)
  {
    int b = 0;
    for (String n : s.replace("{", "").replace("}", "").split(","))
      for (int i = 0; i < NAMES.length; i++)
        if (NAMES[i].equals(n.trim())) b |= 1 << i;
    return make(b);
  }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }
  public int hashCode() { return bits; }
  public String toString(Context cx) { return encodeToString(); }
  public String toString() { return encodeToString(); }
}
