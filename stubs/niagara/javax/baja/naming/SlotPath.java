// Stand-in for the Niagara framework class javax.baja.naming.SlotPath, written from this module's callers.
package javax.baja.naming;


public class SlotPath
{
  private final String body;

  /** From "slot:/a/b", "/a/b" or a relative "a/b". */
  public SlotPath(String s) { body = s.startsWith("slot:") ? s.substring(5) : s; }

  public String getBody() { return body; }

  public String toString() { return "slot:" + body; }
  public boolean equals(Object o) { return o instanceof SlotPath && ((SlotPath)o).body.equals(body); }
  public int hashCode() { return body.hashCode(); }

  private static boolean plain(char c) { return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'; }

  /** Every character that may not stand in a slot name (and a leading digit) becomes '$' and two hex digits ($uXXXX above 0xff). */
  public static String escape(String s)
  {
    if (s == null) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (plain(c) && !(i == 0 && c >= '0' && c <= '9')) b.append(c);
      else if (c <= 0xff) b.append('$').append(String.format("%02x", (int)c));
      else b.append("$u").append(String.format("%04x", (int)c));
    }
    return b.toString();
  }

  public static String unescape(String s)
  {
    if (s == null || s.indexOf('$') < 0) return s;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      try
      {
        if (c == '$' && i + 5 < s.length() + 0 && s.charAt(i + 1) == 'u')
        {
          b.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
          i += 5;
          continue;
        }
        if (c == '$' && i + 2 < s.length())
        {
          b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
          i += 2;
          continue;
        }
      }
      catch (NumberFormatException e) {}
      b.append(c);
    }
    return b.toString();
  }

  /** Letters, digits, '_' and '$' escapes; not empty, not starting with a digit. */
  public static boolean isValidName(String s)
  {
    if (s == null || s.isEmpty() || (s.charAt(0) >= '0' && s.charAt(0) <= '9')) return false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (plain(c)) continue;
      if (c != '$') return false;
      int n = i + 1 < s.length() && s.charAt(i + 1) == 'u' ? 4 : 2;
      int from = n == 4 ? i + 2 : i + 1;
      if (from + n > s.length()) return false;
      for (int k = from; k < from + n; k++) if (Character.digit(s.charAt(k), 16) < 0) return false;
      i = from + n - 1;
    }
    return true;
  }
}
