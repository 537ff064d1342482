// Stand-in for haystack-java's org.projecthaystack.io.HCsvWriter, written from this module's callers.
package org.projecthaystack.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.projecthaystack.*;

/** Writes a grid as CSV: a header of column display names, then one line per row. */
public class HCsvWriter {
  private final PrintWriter out;

  public HCsvWriter(OutputStream out) {
    this.out = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
  }

  public void writeGrid(HGrid grid) {
    for (int i = 0; i < grid.numCols(); i++) {
      if (i > 0) out.print(',');
      out.print(cell(grid.col(i).dis()));
    }
    out.print('\n');
    for (int r = 0; r < grid.numRows(); r++) {
      for (int i = 0; i < grid.numCols(); i++) {
        if (i > 0) out.print(',');
        HVal v = grid.row(r).get(grid.col(i), false);
        if (v instanceof HStr s) out.print(cell(s.val));
        else if (v instanceof HMarker) out.print("\u2713");
        else if (v != null) out.print(cell(v.toZinc()));
      }
      out.print('\n');
    }
  }

  private static String cell(String s) {
    if (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0) return s;
    return "\"" + s.replace("\"", "\"\"") + "\"";
  }

  public void flush() { out.flush(); }

  public void close() { out.close(); }
}
