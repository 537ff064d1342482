// Stand-in for the Niagara framework class javax.baja.sys.BRelTime, written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BRelTime extends BSimple implements BIDataValue, Comparable<BRelTime>
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long millis;

  private BRelTime(long millis) { this.millis = millis; }

  public static BRelTime make(long millis) { return millis == 0 ? DEFAULT : new BRelTime(millis); }
  public static BRelTime makeSeconds(int s) { return make(s * 1000L); }
  public static BRelTime makeMinutes(int m) { return make(m * 60000L); }
  public static BRelTime makeHours(int h) { return make(h * 3600000L); }

  public Type getType() { return TYPE; }
  public long getMillis() { return millis; }
  public int compareTo(BRelTime o) { return Long.compare(millis, o.millis); }

  public String encodeToString() { return String.valueOf(millis); }
  public BObject decodeFromString(String s) { return make(Long.parseLong(s.trim())); }

  public String toString(Context cx)
  {
    long ms = Math.abs(millis);
    StringBuilder s = new StringBuilder(millis < 0 ? "-" : "");
    if (ms >= 3600000L) s.append(ms / 3600000L).append("h ");
    if (ms >= 60000L) s.append(ms / 60000L % 60).append("m ");
    s.append(ms / 1000L % 60).append('s');
    if (ms % 1000 != 0) s.append(' ').append(ms % 1000).append("ms");
    return s.toString();
  }
}
