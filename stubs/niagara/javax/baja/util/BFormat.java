// Stand-in for the Niagara framework class javax.baja.util.BFormat, written from this module's callers.
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A text pattern: each %a.b.c% is replaced by the value reached from the formatted object by the
 * slot (or facet) names a, b, c; "%%" gives "%". A path that reaches nothing is left as written.
 */
public final class BFormat extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");
  public static final Type TYPE = Sys.loadType(BFormat.class);
  private static final Pattern SLOT = Pattern.compile("%([A-Za-z0-9_$.]*)%");

  private final String pattern;

  private BFormat(String pattern) { this.pattern = pattern; }

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  public Type getType() { return TYPE; }

  public String format(Object target)
  {
    Matcher m = SLOT.matcher(pattern);
    StringBuilder out = new StringBuilder();
    while (m.find())
    {
      String path = m.group(1);
      Object v = path.isEmpty() ? "%" : resolve(target, path);
      m.appendReplacement(out, Matcher.quoteReplacement(v == null ? m.group() : v.toString()));
    }
    m.appendTail(out);
    return out.toString();
  }

  private static Object resolve(Object o, String path)
  {
    for (String name : path.split("\\."))
    {
      if (o instanceof BComplex) o = ((BComplex)o).get(name);
      else if (o instanceof BFacets) o = ((BFacets)o).get(name);
      else return null;
      if (o == null) return null;
    }
    return o;
  }

  public String encodeToString() { return pattern; }
  public BObject decodeFromString(String s) { return make(s); }
}
