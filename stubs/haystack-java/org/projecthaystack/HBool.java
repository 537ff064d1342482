// Stand-in for haystack-java's org.projecthaystack.HBool, written from this module's callers.
package org.projecthaystack;

public final class HBool extends HVal {
  public static final HBool TRUE = new HBool(true);
  public static final HBool FALSE = new HBool(false);
  public final boolean val;

  private HBool(boolean val) { this.val = val; }

  public static HBool make(boolean val) { return val ? TRUE : FALSE; }

  public String toZinc() { return val ? "T" : "F"; }

  public String toString() { return String.valueOf(val); }
}
