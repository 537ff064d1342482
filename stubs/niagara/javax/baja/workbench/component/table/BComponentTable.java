// Stand-in for the Niagara framework class javax.baja.workbench.component.table.BComponentTable, written from this module's callers.
package javax.baja.workbench.component.table;

import javax.baja.gx.RectGeom;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A table with one component per row; cells are laid out on a fixed grid. */
public abstract class BComponentTable extends BWidget
{
  public static final Type TYPE = Sys.loadType(BComponentTable.class);
  public Type getType() { return TYPE; }

  private static final double CELL_WIDTH = 100, CELL_HEIGHT = 24;

  public abstract BComponent getComponentAt(int row);

  public RectGeom getCellBounds(int row, int col)
  {
    return new RectGeom(col * CELL_WIDTH, row * CELL_HEIGHT, CELL_WIDTH, CELL_HEIGHT);
  }
}
