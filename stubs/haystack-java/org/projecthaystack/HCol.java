// Stand-in for haystack-java's org.projecthaystack.HCol, written from this module's callers.
package org.projecthaystack;

public class HCol {
  final int index;
  private final String name;
  private final HDict meta;

  HCol(int index, String name, HDict meta) { this.index = index; this.name = name; this.meta = meta; }

  public String name() { return name; }

  public HDict meta() { return meta; }

  /** The dis tag of the meta, else the name. */
  public String dis() {
    HVal d = meta.get("dis", false);
    return d instanceof HStr ? ((HStr) d).val : name;
  }
}
