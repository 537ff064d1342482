// Stand-in for the Niagara framework class javax.baja.naming.BOrd, written from this module's callers.
package javax.baja.naming;

import java.io.File;
import javax.baja.data.BIDataValue;
import javax.baja.file.BLocalFile;
import javax.baja.query.BQueryEngine;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** An ord: queries "scheme:body" joined by '|', resolved left to right from a base. */
public final class BOrd extends BSimple implements BIDataValue
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String ord;

  private BOrd(String ord) { this.ord = ord; }

  public static BOrd make(String s) { return s == null || s.trim().isEmpty() || s.trim().equals("null") ? NULL : new BOrd(s.trim()); }
  public static BOrd make(BOrd base, String child) { return base.isNull() ? make(child) : make(base.ord + "|" + child); }

  public Type getType() { return TYPE; }
  public boolean isNull() { return this == NULL; }
  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return ord; }

  public BObject get() { return get(null, null); }
  public BObject get(BObject base) { return get(base, null); }

  /**
   * Schemes are picked by a fixed switch here (local, station, h, slot, file), and bql, neql and
   * every other scheme go to BQueryEngine; the real BOrd resolves each scheme through the ord
   * scheme types installed in the registry.
   */
  public BObject get(BObject base, Context cx)
  {
    if (isNull()) throw new UnresolvedException("null ord");
    BObject cur = base;
    String rest = ord;
    while (rest != null)
    {
      int bar = rest.indexOf('|');
      String part = bar < 0 ? rest : rest.substring(0, bar);
      int colon = part.indexOf(':');
      String scheme = colon < 0 ? "" : part.substring(0, colon).trim();
      if (scheme.equals("bql") || scheme.equals("neql"))
        return BQueryEngine.resolve(scheme, rest.substring(colon + 1), cur, cx);
      rest = bar < 0 ? null : rest.substring(bar + 1);
      String body = colon < 0 ? part : part.substring(colon + 1);
      switch (scheme)
      {
        // The host is not modelled in this stub, so local keeps the current base instead of
        // resolving to the local host.
        case "local":
          break;
        case "station":
          cur = station();
          break;
        case "h":
          cur = station().findByHandle(body);
          if (cur == null) throw new UnresolvedException("No component with handle " + body);
          break;
        case "slot":
          cur = resolveSlot(cur, body);
          break;
        case "file":
          cur = resolveFile(body);
          break;
        default:
          cur = BQueryEngine.resolve(scheme, body, cur, cx);
      }
    }
    return cur;
  }

  private static BStation station()
  {
    BStation s = Sys.getStation();
    if (s == null) throw new UnresolvedException("No station running");
    return s;
  }

  private static BObject resolveSlot(BObject base, String body)
  {
    BObject cur;
    if (body.startsWith("/"))
    {
      if (base instanceof BComplex)
      {
        BComplex c = (BComplex)base;
        while (c.getParent() != null) c = c.getParent();
        cur = c;
      }
      else cur = station();
    }
    else cur = base == null ? station() : base;
    for (String name : body.split("/"))
    {
      if (name.isEmpty() || name.equals(".")) continue;
      if (name.equals("..")) { cur = ((BComplex)cur).getParent(); continue; }
      BValue v = cur instanceof BComplex ? ((BComplex)cur).get(name) : null;
      if (v == null) throw new UnresolvedException("No slot " + name + " in slot:" + body);
      cur = v;
    }
    return cur;
  }

  /** "file:!" is the station home; "!a/b" a file under it. */
  private static BObject resolveFile(String body)
  {
    File home = Sys.getStationHome();
    String p = body.startsWith("!") ? body.substring(1) : body;
    while (p.startsWith("/")) p = p.substring(1);
    return new BLocalFile(p.isEmpty() ? home : new File(home, p));
  }
}
