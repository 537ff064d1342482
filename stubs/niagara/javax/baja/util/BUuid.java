// Stand-in for the Niagara framework class javax.baja.util.BUuid, written from this module's callers.
package javax.baja.util;

import java.util.UUID;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A universally unique id, text as java.util.UUID writes it. */
public final class BUuid extends BSimple
{
  public static final BUuid DEFAULT = new BUuid(new UUID(0, 0));
  public static final Type TYPE = Sys.loadType(BUuid.class);

  private final UUID uuid;

  private BUuid(UUID uuid) { this.uuid = uuid; }

  public static BUuid make() { return new BUuid(UUID.randomUUID()); }
  public static BUuid make(String s) { return new BUuid(UUID.fromString(s.trim())); }

  public Type getType() { return TYPE; }
  public String encodeToString() { return uuid.toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BUuid && ((BUuid)o).uuid.equals(uuid); }
  public int hashCode() { return uuid.hashCode(); }
}
