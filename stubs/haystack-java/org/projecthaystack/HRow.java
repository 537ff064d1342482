// Stand-in for haystack-java's org.projecthaystack.HRow, written from this module's callers.
package org.projecthaystack;

import java.util.LinkedHashMap;
import java.util.Map;

/** A grid row, seen as a dict of its non-null cells. */
public class HRow extends HDict {
  HRow(HGrid grid, HVal[] cells) {
    super(toMap(grid, cells));
  }

  private static Map<String, HVal> toMap(HGrid grid, HVal[] cells) {
    Map<String, HVal> m = new LinkedHashMap<>();
    for (int i = 0; i < cells.length; i++)
      if (cells[i] != null) m.put(grid.col(i).name(), cells[i]);
    return m;
  }

  public HVal get(HCol col, boolean checked) { return get(col.name(), checked); }
}
