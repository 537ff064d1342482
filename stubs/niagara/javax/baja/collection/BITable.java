// Stand-in for the Niagara framework interface javax.baja.collection.BITable, written from this module's callers.
package javax.baja.collection;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A table of rows of T; each row has one cell per column. */
public interface BITable<T extends BIObject> extends BIObject
{
  Type TYPE = Sys.loadType(BITable.class);

  ColumnList getColumns();

  TableCursor<T> cursor();
}
