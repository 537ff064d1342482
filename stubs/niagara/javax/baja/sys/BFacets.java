// Stand-in for the Niagara framework class javax.baja.sys.BFacets, written from this module's callers.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.naming.SlotPath;

public final class BFacets extends BSimple
{
  public static final BFacets NULL = new BFacets(new LinkedHashMap<>());
  public static final BFacets DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final LinkedHashMap<String, BObject> map;

  private BFacets(LinkedHashMap<String, BObject> map) { this.map = map; }

  public static BFacets make(String key, BObject value) { return make(NULL, key, value); }
  public static BFacets make(String key, BIObject value) { return make(NULL, key, (BObject)value); }
  public static BFacets make(String key, String value) { return make(NULL, key, BString.make(value)); }
  public static BFacets make(String key, boolean value) { return make(NULL, key, BBoolean.make(value)); }
  public static BFacets make(String key, int value) { return make(NULL, key, BInteger.make(value)); }

  public static BFacets make(BFacets base, String key, BObject value)
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>(base == null ? NULL.map : base.map);
    m.put(key, value);
    return new BFacets(m);
  }

  /** The keys of both; values of b win. */
  public static BFacets make(BFacets a, BFacets b)
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>(a == null ? NULL.map : a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets makeRemove(BFacets base, String key)
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>(base == null ? NULL.map : base.map);
    m.remove(key);
    return new BFacets(m);
  }

  public Type getType() { return TYPE; }
  public BObject get(String key) { return map.get(key); }
  public String gets(String key, String def) { BObject v = map.get(key); return v == null ? def : v.toString(); }
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public boolean isNull() { return map.isEmpty(); }

  /** "key=value|key=value" with escaped keys and the values' own encodings. */
  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
    {
      if (s.length() > 0) s.append('|');
      BObject v = e.getValue();
      String enc = v instanceof BSimple ? ((BSimple)v).encodeToString() : String.valueOf(v);
      // Each value is prefixed with its type spec, unlike Niagara, which writes a short code such
      // as i: or s:, as in precision=i:1. decodeFromString expects a second colon after the spec,
      // so a string written by Niagara in that form throws here.
      s.append(SlotPath.escape(e.getKey())).append('=').append(v.getType().getTypeSpec()).append(':').append(enc.replace("|", "$7c"));
    }
    return s.toString();
  }

  public BObject decodeFromString(String s) throws java.io.IOException
  {
    LinkedHashMap<String, BObject> m = new LinkedHashMap<>();
    if (s.trim().isEmpty()) return NULL;
    for (String part : s.split("\\|"))
    {
      int eq = part.indexOf('=');
      String rest = part.substring(eq + 1);
      int c1 = rest.indexOf(':');
      int c2 = rest.indexOf(':', c1 + 1);
      Type t = Sys.getType(rest.substring(0, c2));
      BSimple proto = (BSimple)t.getInstance();
      m.put(SlotPath.unescape(part.substring(0, eq)), proto.decodeFromString(rest.substring(c2 + 1).replace("$7c", "|")));
    }
    return new BFacets(m);
  }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet()) s.append(s.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }
}
