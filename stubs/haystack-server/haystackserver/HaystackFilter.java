// Stand-in remote Haystack server (part of stubs/haystack-server): the Haystack filter used by read and eval.
package haystackserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.projecthaystack.*;
import org.projecthaystack.io.HZincReader;

/**
 * Parses a Haystack filter into a test on records: has (name), missing (not name), ==, !=, <, <=,
 * >, >=, and, or, parentheses, and ref paths (equipRef->siteRef->dis) resolved through byId.
 */
final class HaystackFilter {
  private final String s;
  private final Function<String, HDict> byId;
  private int pos;

  private HaystackFilter(String s, Function<String, HDict> byId) { this.s = s; this.byId = byId; }

  static Predicate<HDict> parse(String filter, Function<String, HDict> byId) {
    HaystackFilter f = new HaystackFilter(filter, byId);
    Predicate<HDict> p = f.or();
    f.skip();
    if (f.pos < f.s.length()) throw new IllegalArgumentException("Invalid filter at " + f.pos + ": " + filter);
    return p;
  }

  private Predicate<HDict> or() {
    Predicate<HDict> p = and();
    while (word("or")) p = p.or(and());
    return p;
  }

  private Predicate<HDict> and() {
    Predicate<HDict> p = term();
    while (word("and")) p = p.and(term());
    return p;
  }

  private Predicate<HDict> term() {
    skip();
    if (peek('(')) {
      pos++;
      Predicate<HDict> p = or();
      skip();
      if (!peek(')')) throw new IllegalArgumentException("Expected ) in filter: " + s);
      pos++;
      return p;
    }
    if (word("not")) {
      List<String> path = path();
      return rec -> resolve(rec, path) == null;
    }
    List<String> path = path();
    skip();
    for (String op : new String[] {"==", "!=", "<=", ">=", "<", ">"}) {
      if (s.startsWith(op, pos)) {
        pos += op.length();
        HVal val = value();
        return rec -> test(op, resolve(rec, path), val);
      }
    }
    return rec -> resolve(rec, path) != null;
  }

  private static boolean test(String op, HVal a, HVal b) {
    if (a == null) return false;
    switch (op) {
      case "==": return a.equals(b);
      case "!=": return !a.equals(b);
    }
    Integer c = compare(a, b);
    if (c == null) return false;
    switch (op) {
      case "<": return c < 0;
      case "<=": return c <= 0;
      case ">": return c > 0;
      default: return c >= 0;
    }
  }

  /** Order of two values of one kind, or null when they don't compare. */
  static Integer compare(HVal a, HVal b) {
    if (b == null || a.getClass() != b.getClass()) return null;
    if (a instanceof HNum x) {
      HNum y = (HNum) b;
      return java.util.Objects.equals(x.unit, y.unit) ? Double.compare(x.val, y.val) : null;
    }
    if (a instanceof HDateTime x) return Long.compare(x.millis(), ((HDateTime) b).millis());
    if (a instanceof HStr x) return x.val.compareTo(((HStr) b).val);
    if (a instanceof HRef x) return x.val.compareTo(((HRef) b).val);
    if (a instanceof HBool x) return Boolean.compare(x.val, ((HBool) b).val);
    if (a instanceof HDate || a instanceof HTime) return a.toZinc().compareTo(b.toZinc());
    return null;
  }

  private HVal resolve(HDict rec, List<String> path) {
    HVal v = rec.get(path.get(0), false);
    for (int i = 1; i < path.size(); i++) {
      if (!(v instanceof HRef)) return null;
      HDict next = byId.apply(((HRef) v).val);
      if (next == null) return null;
      v = next.get(path.get(i), false);
    }
    return v;
  }

  private List<String> path() {
    List<String> path = new ArrayList<>();
    path.add(name());
    while (s.startsWith("->", pos)) { pos += 2; path.add(name()); }
    return path;
  }

  /**
   * Tag names here may start with a digit, an underscore or any Unicode letter, unlike the
   * Haystack filter grammar, which requires a lowercase ASCII letter first.
   */
  private String name() {
    skip();
    int start = pos;
    while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
    if (start == pos) throw new IllegalArgumentException("Expected tag name at " + pos + " in filter: " + s);
    return s.substring(start, pos);
  }

  private HVal value() {
    skip();
    int start = pos;
    if (peek('"')) {
      pos++;
      while (pos < s.length() && s.charAt(pos) != '"') pos += s.charAt(pos) == '\\' ? 2 : 1;
      pos++;
    } else {
      while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && s.charAt(pos) != ')') pos++;
    }
    String tok = s.substring(start, Math.min(pos, s.length()));
    if (tok.equals("true") || tok.equals("false")) return HBool.make(tok.equals("true"));
    return new HZincReader(tok).readVal();
  }

  private boolean word(String w) {
    skip();
    int end = pos + w.length();
    if (!s.startsWith(w, pos) || (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_'))) return false;
    pos = end;
    return true;
  }

  private boolean peek(char c) { return pos < s.length() && s.charAt(pos) == c; }

  private void skip() { while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++; }
}
