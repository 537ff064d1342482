// Stand-in for haystack-java's org.projecthaystack.HRemove, written from this module's callers.
package org.projecthaystack;

public final class HRemove extends HVal {
  public static final HRemove VAL = new HRemove();

  private HRemove() {}

  public String toZinc() { return "R"; }

  public String toString() { return "remove"; }
}
