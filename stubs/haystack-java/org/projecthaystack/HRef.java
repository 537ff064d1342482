// Stand-in for haystack-java's org.projecthaystack.HRef, written from this module's callers.
package org.projecthaystack;

/** A record id with an optional display name; equality is by id only. */
public final class HRef extends HVal {
  public final String val;
  public final String dis;

  private HRef(String val, String dis) { this.val = val; this.dis = dis; }

  public static HRef make(String val) { return make(val, null); }

  public static HRef make(String val, String dis) {
    if (val.startsWith("@")) val = val.substring(1);
    return new HRef(val, dis);
  }

  public String dis() { return dis != null ? dis : val; }

  public String toCode() { return "@" + val; }

  public String toZinc() { return dis == null ? toCode() : toCode() + " " + HStr.quote(dis); }

  /** The bare id, without "@" or display name. */
  public String toString() { return val; }

  public boolean equals(Object o) { return o instanceof HRef && ((HRef) o).val.equals(val); }

  public int hashCode() { return val.hashCode(); }
}
