// Stand-in for the Niagara BQL / NEQL query schemes (javax.baja.query), written from this module's callers.
package javax.baja.query;

import com.tridium.util.ComponentTreeCursor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.collection.BListTable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.hierarchy.BHierarchy;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BIObject;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;
import javax.baja.tag.Tag;

/**
 * Resolves the ord schemes BOrd hands over: "bql:" (a BITable), "neql:" (a BQueryResult),
 * "alarm:" (the alarm database) and "hierarchy:/name" (a BHierarchy).
 *
 * BQL:  select [* | COUNT(*) | expr [as 'alias'], ...] [from module:Type] [where cond]
 *       over the base component and its subtree (the station when there is no base), or over the
 *       records of the alarm database. expr is a slot / getter path (a.b.c, parent.name, handle,
 *       slotPath, type, componentSpace.rootComponent.stationName ...) or a comparison.
 * NEQL: cond [limit n] over the components of the base's subtree; terms are tag ids (presence),
 *       ns:a->ns:b (through a relation or ref tag), and comparisons with 'str', numbers, true/false.
 * cond: term [= | != | < | <= | > | >= | like term] joined by and / or / not and parentheses;
 *       like takes '*' wildcards; type = 'module:Type' tests the type and its subtypes.
 */
public final class BQueryEngine
{
  private BQueryEngine() {}

  public static BObject resolve(String scheme, String body, BObject base, Context cx)
  {
    switch (scheme)
    {
      case "bql": return bql(body.replace("$24", "$"), base, cx);
      case "neql": return neql(body, base);
      case "alarm": return ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarmDb();
      case "hierarchy":
        String name = body.replace("/", "");
        ComponentTreeCursor c = new ComponentTreeCursor(Sys.getStation(), null);
        while (c.next(BHierarchy.class))
          if (c.get().getName().equals(name)) return c.get();
        throw new UnresolvedException("No hierarchy " + body);
      default: throw new UnresolvedException("Unknown ord scheme: " + scheme);
    }
  }

////////////////////////////////////////////////////////////////
// BQL
////////////////////////////////////////////////////////////////

  private static BObject bql(String body, BObject base, Context cx)
  {
    Parser p = new Parser(body);
    p.expect("select");
    List<Expr> exprs = new ArrayList<>();
    List<Column> cols = new ArrayList<>();
    boolean count = false;
    if (p.accept("*")) {}
    else if (p.peekWord("count"))
    {
      p.next();
      p.expect("(");
      p.expect("*");
      p.expect(")");
      count = true;
    }
    else if (!p.peekWord("from") && !p.peekWord("where") && !p.atEnd())
    {
      do
      {
        int start = p.pos();
        Expr e = p.cond();
        String text = p.text(start).trim();
        String alias = p.accept("as") ? p.next().replaceFirst("^['\"]", "") : null;
        exprs.add(e);
        cols.add(new Column(alias != null ? alias : text, alias != null ? alias : text.substring(text.lastIndexOf('.') + 1)));
      }
      while (p.accept(","));
    }
    Type type = null;
    if (p.accept("from"))
      type = Sys.getType(p.typeSpec());
    Expr where = p.accept("where") ? p.cond() : null;
    p.end();

    List<BIObject> rows = new ArrayList<>();
    for (BIObject row : rows(base, cx))
      if ((type == null || row.getType().is(type)) && (where == null || truth(where.eval(row, cx))))
        rows.add(row);

    // Only COUNT(*) is handled in this stub, which counts the rows that pass the type and where
    // filters; Niagara 4 BQL also accepts the aggregates SUM, AVG, MIN and MAX.
    if (count)
    {
      List<BIObject> one = new ArrayList<>();
      one.add(BInteger.make(rows.size()));
      return new BListTable<>(new ColumnList(new Column("COUNT(*)", "count")), one, cells(one));
    }
    if (exprs.isEmpty())
    {
      if (rows.isEmpty() || !(rows.get(0) instanceof BComponent)) return new BListTable<>(rows);
      for (String s : new String[] { "name", "slotPath", "type" })
      {
        exprs.add(new Parser(s).cond());
        cols.add(new Column(s, s));
      }
    }
    List<BIObject[]> cells = new ArrayList<>();
    for (BIObject row : rows)
    {
      BIObject[] r = new BIObject[exprs.size()];
      for (int i = 0; i < r.length; i++) r[i] = toCell(exprs.get(i).eval(row, cx));
      cells.add(r);
    }
    return new BListTable<>(new ColumnList(cols.toArray(new Column[0])), rows, cells);
  }

  private static List<BIObject[]> cells(List<BIObject> one)
  {
    List<BIObject[]> l = new ArrayList<>();
    l.add(new BIObject[] { one.get(0) });
    return l;
  }

  /** The alarm records of an alarm database base, else the base component and its subtree. */
  private static List<BIObject> rows(BObject base, Context cx)
  {
    List<BIObject> list = new ArrayList<>();
    if (base instanceof BAlarmDatabase)
    {
      Cursor<BAlarmRecord> c = ((BAlarmDatabase)base).getDbConnection(cx).timeQuery(null, null);
      while (c.next()) list.add(c.get());
      return list;
    }
    for (BComponent c : components(base)) list.add(c);
    return list;
  }

  private static List<BComponent> components(BObject base)
  {
    BComponent root = base instanceof BComponent ? (BComponent)base : Sys.getStation();
    List<BComponent> list = new ArrayList<>();
    list.add(root);
    ComponentTreeCursor c = new ComponentTreeCursor(root, null);
    while (c.next()) list.add(c.get());
    return list;
  }

  private static BIObject toCell(Object v)
  {
    if (v == null || v instanceof BIObject) return (BIObject)v;
    if (v instanceof Boolean) return BBoolean.make((Boolean)v);
    if (v instanceof Integer) return BInteger.make((Integer)v);
    if (v instanceof Double) return BDouble.make((Double)v);
    return BString.make(v.toString());
  }

  /** One step of a BQL path: a property of the value, else its public getter (getX / isX / getX(Context)). */
  private static Object step(Object o, String name, Context cx)
  {
    if (o == null) return null;
    if (o instanceof BComplex)
    {
      Slot s = ((BComplex)o).getSlot(name);
      if (s instanceof Property) return ((BComplex)o).get((Property)s);
      if (name.equals("componentSpace")) return new Space(root((BComplex)o));
    }
    String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (Method m : o.getClass().getMethods())
    {
      if (!m.getName().equals("get" + cap) && !m.getName().equals("is" + cap)) continue;
      try
      {
        if (m.getParameterCount() == 0) return m.invoke(o);
        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == Context.class) return m.invoke(o, cx);
      }
      catch (Exception e)
      {
        return null;
      }
    }
    return null;
  }

  private static BComplex root(BComplex c)
  {
    while (c.getParent() != null) c = c.getParent();
    return c;
  }

  /** What componentSpace names in a path: the space of the component, reaching its root. */
  public static final class Space
  {
    Space(BComplex root) { this.root = root; }
    public BComplex getRootComponent() { return root; }
    private final BComplex root;
  }

////////////////////////////////////////////////////////////////
// NEQL
////////////////////////////////////////////////////////////////

  private static BObject neql(String body, BObject base)
  {
    Parser p = new Parser(body);
    p.neql = true;
    Expr cond = p.cond();
    int limit = Integer.MAX_VALUE;
    if (p.accept("limit")) limit = Integer.parseInt(p.next());
    p.end();
    List<Entity> found = new ArrayList<>();
    for (BComponent c : components(base))
    {
      if (found.size() >= limit) break;
      if (c.getOrdToEntity().isPresent() && truth(cond.eval(c, null))) found.add(c);
    }
    return new BQueryResult(found);
  }

  /** The value of a tag id on an entity: its tag, else the handle ord of its outbound relation's endpoint. */
  private static Object tag(Object o, Id id)
  {
    if (!(o instanceof Entity)) return null;
    Entity e = (Entity)o;
    for (Tag t : e.tags().getAll())
      if (t.getId().equals(id) || id.getDictionary().isEmpty() && t.getId().getName().equals(id.getName()))
        return t.getValue();
    for (Relation r : e.relations().getAll())
      if (r.isOutbound() && r.getId().equals(id))
      {
        Entity end = r.getEndpoint();
        return end == null ? null : end.getOrdToEntity().isPresent() && end instanceof BComponent ? ((BComponent)end).getHandleOrd() : null;
      }
    return null;
  }

  /** The entity a ref value (an ord) or relation leads to, for ns:a->ns:b. */
  private static Object follow(Object v)
  {
    if (!(v instanceof BOrd)) return null;
    try
    {
      return ((BOrd)v).get(Sys.getStation());
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

////////////////////////////////////////////////////////////////
// Conditions
////////////////////////////////////////////////////////////////

  private interface Expr
  {
    Object eval(Object row, Context cx);
  }

  private static boolean truth(Object v)
  {
    if (v instanceof Boolean) return (Boolean)v;
    if (v instanceof BBoolean) return ((BBoolean)v).getBoolean();
    return v != null;
  }

  private static String str(Object v)
  {
    if (v == null) return null;
    if (v instanceof BString) return ((BString)v).getString();
    return v.toString();
  }

  private static Double num(Object v)
  {
    if (v instanceof Number) return ((Number)v).doubleValue();
    if (v == null || v instanceof BString || v instanceof String) return null;
    try
    {
      return Double.parseDouble(str(v));
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  private static boolean compare(Object a, String op, Object b)
  {
    if (op.equals("!=")) return a != null && !compare(a, "=", b);
    if (a == null || b == null) return false;
    if (op.equals("like"))
      return str(a).matches(("\\Q" + str(b) + "\\E").replace("*", "\\E.*\\Q"));
    if (op.equals("=") && a instanceof Type)
    {
      try { return ((Type)a).is(Sys.getType(str(b))); }
      catch (RuntimeException e) { return false; }
    }
    Double x = num(a), y = num(b);
    int c;
    if (x != null && y != null) c = Double.compare(x, y);
    else if (a instanceof Boolean || b instanceof Boolean) c = str(a).equals(str(b)) ? 0 : 1;
    else c = str(a).compareTo(str(b));
    switch (op)
    {
      case "=": return c == 0;
      case "<": return c < 0;
      case "<=": return c <= 0;
      case ">": return c > 0;
      default: return c >= 0;
    }
  }

  /** Tokenizer and recursive-descent parser shared by BQL and NEQL. */
  private static final class Parser
  {
    Parser(String s)
    {
      this.s = s;
      tokenize();
    }

    Expr cond()
    {
      Expr a = and();
      while (accept("or"))
      {
        Expr l = a, r = and();
        a = (row, cx) -> truth(l.eval(row, cx)) || truth(r.eval(row, cx));
      }
      return a;
    }

    private Expr and()
    {
      Expr a = not();
      while (accept("and"))
      {
        Expr l = a, r = not();
        a = (row, cx) -> truth(l.eval(row, cx)) && truth(r.eval(row, cx));
      }
      return a;
    }

    private Expr not()
    {
      if (accept("not"))
      {
        Expr e = not();
        return (row, cx) -> !truth(e.eval(row, cx));
      }
      Expr a = operand();
      for (String op : new String[] { "=", "!=", "<>", "<", "<=", ">", ">=", "like" })
      {
        if (!accept(op)) continue;
        Expr b = operand();
        String o = op.equals("<>") ? "!=" : op;
        return (row, cx) -> compare(a.eval(row, cx), o, b.eval(row, cx));
      }
      return a;
    }

    private Expr operand()
    {
      if (accept("("))
      {
        Expr e = cond();
        expect(")");
        return e;
      }
      String t = next();
      if (t.startsWith("'") || t.startsWith("\"")) { String v = t.substring(1); return (row, cx) -> v; }
      if (t.equals("true") || t.equals("false")) { Boolean v = Boolean.valueOf(t); return (row, cx) -> v; }
      if (t.equals("null")) return (row, cx) -> null;
      if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-') { Double v = Double.valueOf(t); return (row, cx) -> v; }
      return neql ? tagPath(t) : slotPath(t);
    }

    private Expr slotPath(String first)
    {
      List<String> names = new ArrayList<>();
      names.add(first);
      while (accept(".")) names.add(next());
      return (row, cx) ->
      {
        Object v = row;
        for (String n : names) v = step(v, n, cx);
        return v;
      };
    }

    private Expr tagPath(String first)
    {
      List<Id> ids = new ArrayList<>();
      ids.add(tagId(first));
      while (accept("->")) ids.add(tagId(next()));
      return (row, cx) ->
      {
        Object v = tag(row, ids.get(0));
        for (int i = 1; i < ids.size(); i++) v = tag(follow(v), ids.get(i));
        return v;
      };
    }

    private Id tagId(String first)
    {
      return accept(":") ? Id.newId(first, next()) : Id.newId(first);
    }

    String typeSpec()
    {
      String m = next();
      expect(":");
      return m + ":" + next();
    }

    // tokens: words, numbers, 'strings' (kept with their opening quote), operators
    private void tokenize()
    {
      int i = 0;
      while (i < s.length())
      {
        char c = s.charAt(i);
        if (Character.isWhitespace(c)) { i++; continue; }
        starts.add(i);
        if (c == '\'' || c == '"')
        {
          StringBuilder b = new StringBuilder().append(c);
          i++;
          while (i < s.length() && s.charAt(i) != c)
          {
            if (s.charAt(i) == '\\' && i + 1 < s.length()) i++;
            b.append(s.charAt(i++));
          }
          if (i >= s.length()) throw err("unterminated string");
          i++;
          tokens.add(b.toString());
        }
        else if (Character.isLetterOrDigit(c) || c == '_' || c == '$'
            || c == '-' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))
        {
          int st = i++;
          boolean number = !Character.isLetter(c) && c != '_' && c != '$';
          while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$'
              || number && (s.charAt(i) == '.' || (s.charAt(i) == '-' || s.charAt(i) == '+') && "eE".indexOf(s.charAt(i - 1)) >= 0)))
            i++;
          tokens.add(s.substring(st, i));
        }
        else
        {
          String two = i + 1 < s.length() ? s.substring(i, i + 2) : "";
          String op = two.equals("!=") || two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("->") ? two : String.valueOf(c);
          tokens.add(op);
          i += op.length();
        }
      }
      starts.add(s.length());
    }

    boolean atEnd() { return k >= tokens.size(); }
    int pos() { return k; }
    String text(int from) { return s.substring(starts.get(from), starts.get(k)); }

    String next()
    {
      if (atEnd()) throw err("unexpected end");
      return tokens.get(k++);
    }

    boolean peekWord(String w) { return !atEnd() && tokens.get(k).equalsIgnoreCase(w); }

    boolean accept(String t)
    {
      if (!peekWord(t)) return false;
      k++;
      return true;
    }

    void expect(String t)
    {
      if (!accept(t)) throw err("expected " + t);
    }

    void end()
    {
      if (!atEnd()) throw err("unexpected " + tokens.get(k));
    }

    private IllegalArgumentException err(String msg)
    {
      return new IllegalArgumentException("Invalid query '" + s + "': " + msg);
    }

    private final String s;
    private final List<String> tokens = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private int k;
    boolean neql;
  }
}
