package com.galvito.haystack.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.projecthaystack.HRef;
import org.projecthaystack.HRow;

/**
 * Turns Haystack read requests into NEQL ords ("neql:..."). Tags are written as hs:&lt;name&gt;,
 * a path a-&gt;b as hs:a-&gt;hs:b, == as =, strings (and dates, times, uris) in single quotes,
 * numbers bare (unit dropped), true / false, refs as 'h:&lt;handle&gt;', and the Haystack
 * "and", "or", "not" and parentheses as they are. A request limit becomes " limit &lt;n&gt;".
 */
public class NeqlFilterBuilder
{
  public NeqlFilterBuilder()
  {
  }

  /** The NEQL ord finding the component of a record id. */
  public String buildIdFilter(HRef id)
  {
    return "neql:hs:id=" + ref(id.val);
  }

  /** The NEQL ord of a read request row: its filter and optional limit. */
  public String buildComplexFilter(HRow row)
  {
    String neql = "neql:" + new Parser(row.getStr("filter")).parse();
    if (row.has("limit"))
    {
      int limit = row.getInt("limit");
      if (limit > 0 && limit < Integer.MAX_VALUE) neql += " limit " + limit;
    }
    return neql;
  }

  /** A record id ("p:proj:r:", then "&lt;prefix&gt;-&lt;handle&gt;") as the quoted handle ord. */
  private static String ref(String id)
  {
    int r = id.indexOf("r:");
    if (id.startsWith("p:") && r > 0) id = id.substring(r + 2);
    return "'h:" + id.substring(id.lastIndexOf('-') + 1) + "'";
  }

  private static String quote(String s)
  {
    return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }

  /** Recursive descent over the Haystack filter grammar, writing NEQL as it goes. */
  private static final class Parser
  {
    Parser(String s)
    {
      this.s = s;
    }

    String parse()
    {
      String r = or();
      skip();
      if (i < s.length()) throw err("unexpected '" + s.charAt(i) + "'");
      return r;
    }

    private String or()
    {
      String r = and();
      while (keyword("or")) r = r + " or " + and();
      return r;
    }

    private String and()
    {
      String r = term();
      while (keyword("and")) r = r + " and " + term();
      return r;
    }

    private String term()
    {
      skip();
      if (peek('('))
      {
        i++;
        String r = or();
        skip();
        if (!peek(')')) throw err("expected ')'");
        i++;
        return "(" + r + ")";
      }
      if (keyword("not")) return "not " + path();
      String p = path();
      skip();
      String op = null;
      for (String o : new String[] { "==", "!=", "<=", ">=", "<", ">" })
        if (s.startsWith(o, i)) { op = o; break; }
      if (op == null) return p;
      i += op.length();
      return p + " " + (op.equals("==") ? "=" : op) + " " + value();
    }

    private String path()
    {
      String r = "hs:" + name();
      while (s.startsWith("->", i))
      {
        i += 2;
        r = r + "->hs:" + name();
      }
      return r;
    }

    private String name()
    {
      skip();
      int start = i;
      while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
      if (i == start || !Character.isLowerCase(s.charAt(start))) throw err("expected a tag name");
      return s.substring(start, i);
    }

    private String value()
    {
      skip();
      if (i >= s.length()) throw err("expected a value");
      char c = s.charAt(i);
      if (c == '"') return quote(string('"'));
      if (c == '`') return quote(string('`'));
      if (c == '@')
      {
        int start = ++i;
        while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_:-.~".indexOf(s.charAt(i)) >= 0)) i++;
        return ref(s.substring(start, i));
      }
      int start = i;
      while (i < s.length() && " ()".indexOf(s.charAt(i)) < 0) i++;
      String tok = s.substring(start, i);
      if (tok.equals("true") || tok.equals("false")) return tok;
      if (tok.matches("\\d{4}-\\d\\d-\\d\\d.*|\\d\\d:\\d\\d.*")) return quote(tok);
      Matcher m = NUMBER.matcher(tok);
      if (m.matches()) return m.group(1).replace("_", "");
      throw err("bad value '" + tok + "'");
    }

    private String string(char q)
    {
      StringBuilder b = new StringBuilder();
      i++;
      while (i < s.length() && s.charAt(i) != q)
      {
        char c = s.charAt(i++);
        if (c == '\\' && i < s.length())
        {
          char e = s.charAt(i++);
          switch (e)
          {
            case 'n': b.append('\n'); break;
            case 't': b.append('\t'); break;
            case 'u': b.append((char)Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
            default: b.append(e);
          }
        }
        else b.append(c);
      }
      if (i >= s.length()) throw err("unterminated string");
      i++;
      return b.toString();
    }

    /** Consumes the keyword when it stands next, as a whole word. */
    private boolean keyword(String k)
    {
      skip();
      int end = i + k.length();
      if (!s.startsWith(k, i)) return false;
      if (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_')) return false;
      i = end;
      return true;
    }

    private boolean peek(char c)
    {
      return i < s.length() && s.charAt(i) == c;
    }

    private void skip()
    {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private IllegalArgumentException err(String msg)
    {
      return new IllegalArgumentException("Invalid filter '" + s + "': " + msg + " at " + i);
    }

    private static final Pattern NUMBER =
        Pattern.compile("(-?\\d[\\d_]*(?:\\.\\d+)?(?:[eE][+-]?\\d+)?)(?:[^\\d.].*)?");

    private final String s;
    private int i;
  }
}
