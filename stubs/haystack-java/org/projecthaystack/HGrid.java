// Stand-in for haystack-java's org.projecthaystack.HGrid, written from this module's callers.
package org.projecthaystack;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** An immutable table: grid meta, columns with meta, and rows. Built by HGridBuilder. */
public class HGrid {
  public static final HGrid EMPTY = new HGridBuilder().toGrid();

  private final HDict meta;
  private final HCol[] cols;
  private final HRow[] rows;

  HGrid(HDict meta, HCol[] cols, List<HVal[]> rowCells) {
    this.meta = meta;
    this.cols = cols;
    this.rows = new HRow[rowCells.size()];
    for (int i = 0; i < rows.length; i++) rows[i] = new HRow(this, rowCells.get(i));
  }

  public HDict meta() { return meta; }

  public boolean isErr() { return meta.has("err"); }

  public boolean isEmpty() { return rows.length == 0; }

  public int numCols() { return cols.length; }

  public HCol col(int index) { return cols[index]; }

  public HCol col(String name) { return col(name, true); }

  public HCol col(String name, boolean checked) {
    for (HCol c : cols) if (c.name().equals(name)) return c;
    if (checked) throw new UnknownNameException(name);
    return null;
  }

  public int numRows() { return rows.length; }

  public HRow row(int index) { return rows[index]; }

  public Iterator<HRow> iterator() { return Arrays.asList(rows).iterator(); }

  public void dump() { System.out.println(this); }

  public String toString() { return org.projecthaystack.io.HZincWriter.gridToString(this); }
}
