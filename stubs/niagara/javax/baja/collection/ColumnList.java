// Stand-in for the Niagara framework class javax.baja.collection.ColumnList, written from this module's callers.
package javax.baja.collection;

/** The columns of a BITable, in order. */
public class ColumnList
{
  public ColumnList(Column... cols) { this.cols = cols; }

  public int size() { return cols.length; }
  public Column get(int i) { return cols[i]; }

  public int indexOf(Column c)
  {
    for (int i = 0; i < cols.length; i++)
      if (cols[i] == c) return i;
    return -1;
  }

  private final Column[] cols;
}
