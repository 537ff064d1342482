// Stand-in for haystack-java's org.projecthaystack.HMarker, written from this module's callers.
package org.projecthaystack;

public final class HMarker extends HVal {
  public static final HMarker VAL = new HMarker();

  private HMarker() {}

  public String toZinc() { return "M"; }

  public String toString() { return "marker"; }
}
