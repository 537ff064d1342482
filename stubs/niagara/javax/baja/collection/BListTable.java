// Stand-in for a plain Niagara table (javax.baja.collection), written from this module's callers.
package javax.baja.collection;

import java.util.List;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A table held in memory: rows, columns and (optionally) one cell array per row. Without cells a
 * cell is the row's property named like the column (history records, alarm records).
 */
public class BListTable<T extends BIObject> extends BObject implements BITable<T>
{
  public static final Type TYPE = Sys.loadType(BListTable.class);
  public Type getType() { return TYPE; }

  public BListTable(List<T> rows) { this(new ColumnList(), rows, null); }

  public BListTable(ColumnList cols, List<T> rows, List<BIObject[]> cells)
  {
    this.cols = cols;
    this.rows = rows;
    this.cells = cells;
  }

  public ColumnList getColumns() { return cols; }

  public TableCursor<T> cursor() { return new TableCursor<>(rows, cols, cells); }

  private final ColumnList cols;
  private final List<T> rows;
  private final List<BIObject[]> cells;
}
