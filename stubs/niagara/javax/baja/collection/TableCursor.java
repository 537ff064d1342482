// Stand-in for the Niagara framework class javax.baja.collection.TableCursor, written from this module's callers.
package javax.baja.collection;

import java.util.List;
import javax.baja.sys.BComplex;
import javax.baja.sys.BIObject;
import javax.baja.sys.Cursor;

/**
 * Walks the rows of a table: next() moves to the next row, get() is the row object, cell(col) the
 * row's value in that column (from the given cells, else the row's property named like the column).
 */
public class TableCursor<T extends BIObject> implements Cursor<T>
{
  public TableCursor(List<T> rows, ColumnList cols, List<BIObject[]> cells)
  {
    this.rows = rows;
    this.cols = cols;
    this.cells = cells;
  }

  public boolean next() { return ++index < rows.size(); }

  public T get() { return rows.get(index); }

  public BIObject cell(Column col)
  {
    if (cells != null) return cells.get(index)[cols.indexOf(col)];
    T row = get();
    return row instanceof BComplex ? ((BComplex)row).get(col.getName()) : null;
  }

  public void close() {}

  private final List<T> rows;
  private final ColumnList cols;
  private final List<BIObject[]> cells;
  private int index = -1;
}
