// Stand-in for the Niagara framework class javax.baja.timezone.BTimeZone, written from this module's callers.
package javax.baja.timezone;

import java.time.ZoneId;
import java.util.TimeZone;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A time zone by its id (e.g. "America/New_York"); bridges to java.util.TimeZone and ZoneId. */
public final class BTimeZone extends BSimple
{
  public static final BTimeZone NULL = new BTimeZone("null");
  public static final BTimeZone UTC = new BTimeZone("UTC");
  public static final BTimeZone DEFAULT = new BTimeZone(TimeZone.getDefault().getID());
  public static final Type TYPE = Sys.loadType(BTimeZone.class);

  private final String id;

  private BTimeZone(String id) { this.id = id; }

  public static BTimeZone make(String id) { return "null".equals(id) ? NULL : new BTimeZone(id); }
  public static BTimeZone getTimeZone(String id) { return make(id); }

  public Type getType() { return TYPE; }
  public String getId() { return id; }
  public boolean isNull() { return this == NULL; }

  /** The java zone; the null zone is UTC. */
  public TimeZone getJavaTimeZone() { return TimeZone.getTimeZone(isNull() ? "UTC" : id); }

  public String encodeToString() { return id; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString(Context cx) { return id; }
}
