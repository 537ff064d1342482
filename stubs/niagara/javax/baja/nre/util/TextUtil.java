// Stand-in for the Niagara framework class javax.baja.nre.util.TextUtil, written from this module's callers.
package javax.baja.nre.util;

public final class TextUtil
{
  private TextUtil() {}

  /** Every occurrence of from in s replaced by to. */
  public static String replace(String s, String from, String to) { return s == null ? null : s.replace(from, to); }
}
