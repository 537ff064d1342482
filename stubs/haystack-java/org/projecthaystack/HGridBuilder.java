// Stand-in for haystack-java's org.projecthaystack.HGridBuilder, written from this module's callers.
package org.projecthaystack;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HGridBuilder {
  private final HDictBuilder meta = new HDictBuilder();
  private final List<String> colNames = new ArrayList<>();
  private final List<HDictBuilder> colMetas = new ArrayList<>();
  private final List<HVal[]> rows = new ArrayList<>();

  public HDictBuilder meta() { return meta; }

  /** Adds a column; the returned builder holds its meta. */
  public HDictBuilder addCol(String name) {
    if (!HDict.isTagName(name)) throw new IllegalArgumentException("Invalid column name: " + name);
    if (colNames.contains(name)) throw new IllegalArgumentException("Duplicate column: " + name);
    HDictBuilder b = new HDictBuilder();
    colNames.add(name);
    colMetas.add(b);
    return b;
  }

  public HGridBuilder addRow(HVal[] cells) {
    if (cells.length != colNames.size()) throw new IllegalArgumentException("Row has " + cells.length + " cells, grid has " + colNames.size() + " cols");
    rows.add(cells.clone());
    return this;
  }

  /** A grid needs at least one column; a grid without any gets the column "empty". */
  public HGrid toGrid() {
    if (colNames.isEmpty()) addCol("empty");
    HCol[] cols = new HCol[colNames.size()];
    for (int i = 0; i < cols.length; i++) cols[i] = new HCol(i, colNames.get(i), colMetas.get(i).toDict());
    return new HGrid(meta.toDict(), cols, rows);
  }

  /** An error grid: meta err, dis (the exception text) and errTrace. */
  public static HGrid errToGrid(Throwable e) {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    HGridBuilder b = new HGridBuilder();
    b.meta().add("err").add("dis", e.toString()).add("errTrace", trace.toString());
    return b.toGrid();
  }

  public static HGrid dictToGrid(HDict dict) { return dictsToGrid(HDict.EMPTY, new HDict[] {dict}); }

  public static HGrid dictsToGrid(HDict[] dicts) { return dictsToGrid(HDict.EMPTY, dicts); }

  /** One row per dict; the columns are every tag name, in order of first appearance. */
  public static HGrid dictsToGrid(HDict meta, HDict[] dicts) {
    Set<String> names = new LinkedHashSet<>();
    for (HDict d : dicts)
      names.addAll(d.toMap().keySet());
    HGridBuilder b = new HGridBuilder();
    b.meta().add(meta);
    for (String n : names) b.addCol(n);
    if (names.isEmpty() && dicts.length > 0) b.addCol("empty");
    for (HDict d : dicts) {
      HVal[] cells = new HVal[b.colNames.size()];
      for (int i = 0; i < cells.length; i++) cells[i] = d.get(b.colNames.get(i), false);
      b.addRow(cells);
    }
    return b.toGrid();
  }
}
