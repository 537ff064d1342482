// Stand-in for haystack-java's org.projecthaystack.io.HZincWriter, written from this module's callers.
package org.projecthaystack.io;

import java.util.Map;

import org.projecthaystack.*;

/** Writes grids (version 3.0) and values as Zinc text that HZincReader reads back. */
public class HZincWriter {
  public static String gridToString(HGrid grid) {
    StringBuilder b = new StringBuilder("ver:\"3.0\"");
    tags(b, grid.meta());
    b.append('\n');
    for (int i = 0; i < grid.numCols(); i++) {
      if (i > 0) b.append(',');
      b.append(grid.col(i).name());
      tags(b, grid.col(i).meta());
    }
    b.append('\n');
    for (int r = 0; r < grid.numRows(); r++) {
      HRow row = grid.row(r);
      for (int i = 0; i < grid.numCols(); i++) {
        if (i > 0) b.append(',');
        HVal v = row.get(grid.col(i), false);
        if (v != null) b.append(v.toZinc());
        else if (grid.numCols() == 1) b.append('N');  // keeps a one-column null row from reading as the end
      }
      b.append('\n');
    }
    return b.toString();
  }

  private static void tags(StringBuilder b, HDict d) {
    for (Map.Entry<String, HVal> e : d.toMap().entrySet()) {
      b.append(' ').append(e.getKey());
      if (e.getValue() != HMarker.VAL) b.append(':').append(e.getValue().toZinc());
    }
  }
}
