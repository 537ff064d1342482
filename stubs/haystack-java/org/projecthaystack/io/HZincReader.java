// Stand-in for haystack-java's org.projecthaystack.io.HZincReader, written from this module's callers.
package org.projecthaystack.io;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.projecthaystack.*;

/**
 * Reads Zinc text: grids, dicts and scalars (null N, marker M, remove R, T/F, strings, refs with
 * dis, numbers with units, NaN/INF, dates, times, date-times with tz, uris as strings, nested dicts).
 */
public class HZincReader {
  private static final Pattern DATE_TIME = Pattern.compile(
      "(\\d{4}-\\d\\d-\\d\\d)T(\\d\\d:\\d\\d(?::\\d\\d(?:\\.\\d+)?)?)(Z|[+-]\\d\\d:\\d\\d)?(?: ([A-Z][A-Za-z0-9_+\\-]*))?");
  private static final Pattern DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\d");
  private static final Pattern TIME = Pattern.compile("(\\d\\d):(\\d\\d)(?::(\\d\\d)(?:\\.(\\d+))?)?");
  private static final Pattern NUM = Pattern.compile("-?\\d[\\d_]*(\\.\\d+)?([eE][+-]?\\d+)?");

  private final String s;
  private int pos;

  public HZincReader(String s) { this.s = s; }

  public HGrid readGrid() {
    HGridBuilder b = new HGridBuilder();
    skipBlankLines();
    String ver = readName();
    if (!ver.equals("ver")) throw err("Expected ver");
    expect(':');
    readValue();
    readTags(b.meta(), false);
    endLine();
    List<String> names = new ArrayList<>();
    do {
      skipSpaces();
      String name = readName();
      names.add(name);
      readTags(b.addCol(name), true);
      skipSpaces();
    } while (tryChar(','));
    endLine();
    while (pos < s.length() && cur() != '\n' && cur() != '\r') {
      HVal[] cells = new HVal[names.size()];
      for (int i = 0; i < cells.length; i++) {
        if (i > 0) expect(',');
        skipSpaces();
        if (pos < s.length() && cur() != ',' && cur() != '\n' && cur() != '\r') cells[i] = readValue();
        skipSpaces();
      }
      b.addRow(cells);
      endLine();
    }
    return b.toGrid();
  }

  /** A dict in braces, or bare tags to the end of the text. */
  public HDict readDict() {
    skipSpaces();
    if (pos < s.length() && cur() == '{') return readValue() instanceof HDict d ? d : null;
    HDictBuilder b = new HDictBuilder();
    readTags(b, false);
    return b.toDict();
  }

  /** One scalar (or dict); null for Zinc null. */
  public HVal readVal() {
    skipSpaces();
    HVal v = readValue();
    skipSpaces();
    if (pos < s.length()) throw err("Unexpected text after value");
    return v;
  }

  // tags "name" or "name:val" separated by spaces (or commas inside braces), up to a line end,
  // a comma (column list) or a closing brace
  private void readTags(HDictBuilder b, boolean stopAtComma) {
    while (true) {
      skipSpaces();
      if (pos >= s.length()) return;
      char c = cur();
      if (c == '\n' || c == '\r' || c == '}' || (c == ',' && stopAtComma)) return;
      if (c == ',') { pos++; continue; }
      String name = readName();
      skipSpaces();
      if (tryChar(':')) { skipSpaces(); b.add(name, readValue()); }
      else b.add(name);
    }
  }

  private HVal readValue() {
    if (pos >= s.length()) throw err("Expected value");
    char c = cur();
    if (c == '"') return HStr.make(readStr('"'));
    if (c == '`') return HStr.make(readStr('`'));
    if (c == '@') return readRef();
    if (c == '{') {
      pos++;
      HDictBuilder b = new HDictBuilder();
      readTags(b, false);
      expect('}');
      return b.toDict();
    }
    if (c == '-' && s.startsWith("-INF", pos)) { pos += 4; return HNum.make(Double.NEGATIVE_INFINITY); }
    if (Character.isDigit(c) || c == '-') return readNumOrTime();
    if (Character.isLetter(c)) {
      String w = readName();
      switch (w) {
        case "N": return null;
        case "M": return HMarker.VAL;
        case "R": return HRemove.VAL;
        case "T": return HBool.TRUE;
        case "F": return HBool.FALSE;
        case "NaN": return HNum.make(Double.NaN);
        case "INF": return HNum.make(Double.POSITIVE_INFINITY);
        default: throw err("Unexpected word " + w);
      }
    }
    throw err("Unexpected char '" + c + "'");
  }

  private HVal readNumOrTime() {
    Matcher m = DATE_TIME.matcher(s).region(pos, s.length());
    if (m.lookingAt()) {
      pos = m.end();
      LocalDateTime local = LocalDateTime.parse(m.group(1) + "T" + m.group(2));
      HTimeZone tz = m.group(4) != null ? HTimeZone.make(m.group(4)) : null;
      long millis;
      if (m.group(3) != null) {
        ZoneOffset off = m.group(3).equals("Z") ? ZoneOffset.UTC : ZoneOffset.of(m.group(3));
        millis = OffsetDateTime.of(local, off).toInstant().toEpochMilli();
        if (tz == null) tz = offsetZone(off);
      } else {
        if (tz == null) tz = HTimeZone.UTC;
        millis = local.atZone(tz.zone).toInstant().toEpochMilli();
      }
      return HDateTime.make(millis, tz);
    }
    m = DATE.matcher(s).region(pos, s.length());
    if (m.lookingAt()) { pos = m.end(); return HDate.make(m.group()); }
    m = TIME.matcher(s).region(pos, s.length());
    if (m.lookingAt()) {
      pos = m.end();
      String frac = m.group(4) == null ? "0" : (m.group(4) + "00").substring(0, 3);
      return HTime.make(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
          m.group(3) == null ? 0 : Integer.parseInt(m.group(3)), Integer.parseInt(frac));
    }
    m = NUM.matcher(s).region(pos, s.length());
    if (!m.lookingAt()) throw err("Expected number");
    pos = m.end();
    double val = Double.parseDouble(m.group().replace("_", ""));
    int start = pos;
    while (pos < s.length() && isUnitChar(cur())) pos++;
    return start == pos ? HNum.make(val) : HNum.make(val, s.substring(start, pos));
  }

  private static HTimeZone offsetZone(ZoneOffset off) {
    int h = off.getTotalSeconds() / 3600;
    if (h == 0) return HTimeZone.UTC;
    return HTimeZone.make("GMT" + (h < 0 ? "+" : "-") + Math.abs(h));
  }

  private static boolean isUnitChar(char c) {
    return Character.isLetter(c) || c == '%' || c == '_' || c == '/' || c == '$' || c > 127;
  }

  private HRef readRef() {
    pos++;
    int start = pos;
    while (pos < s.length() && (Character.isLetterOrDigit(cur()) || "_:-.~".indexOf(cur()) >= 0)) pos++;
    String id = s.substring(start, pos);
    if (pos + 1 < s.length() && cur() == ' ' && s.charAt(pos + 1) == '"') {
      pos++;
      return HRef.make(id, readStr('"'));
    }
    return HRef.make(id);
  }

  private String readStr(char q) {
    pos++;
    StringBuilder b = new StringBuilder();
    while (true) {
      if (pos >= s.length()) throw err("Unterminated string");
      char c = s.charAt(pos++);
      if (c == q) return b.toString();
      if (c != '\\') { b.append(c); continue; }
      char e = s.charAt(pos++);
      switch (e) {
        case 'n': b.append('\n'); break;
        case 'r': b.append('\r'); break;
        case 't': b.append('\t'); break;
        case 'b': b.append('\b'); break;
        case 'f': b.append('\f'); break;
        case 'u': b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
        default: b.append(e);
      }
    }
  }

  private String readName() {
    int start = pos;
    while (pos < s.length() && (Character.isLetterOrDigit(cur()) || cur() == '_')) pos++;
    if (start == pos) throw err("Expected name");
    return s.substring(start, pos);
  }

  private char cur() { return s.charAt(pos); }

  private boolean tryChar(char c) {
    if (pos < s.length() && cur() == c) { pos++; return true; }
    return false;
  }

  private void expect(char c) { if (!tryChar(c)) throw err("Expected '" + c + "'"); }

  private void skipSpaces() { while (pos < s.length() && (cur() == ' ' || cur() == '\t')) pos++; }

  private void skipBlankLines() { while (pos < s.length() && Character.isWhitespace(cur())) pos++; }

  private void endLine() {
    skipSpaces();
    if (pos >= s.length()) return;
    tryChar('\r');
    expect('\n');
  }

  private RuntimeException err(String msg) {
    return new IllegalArgumentException("Zinc: " + msg + " at " + pos + " in: " + (s.length() > 200 ? s.substring(0, 200) + "..." : s));
  }
}
