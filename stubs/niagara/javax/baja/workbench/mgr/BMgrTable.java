// Stand-in for the Niagara framework class javax.baja.workbench.mgr.BMgrTable, written from this module's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.component.table.BComponentTable;

/** The manager's table: the model's columns over the model's rows. */
public class BMgrTable extends BComponentTable
{
  public static final Type TYPE = Sys.loadType(BMgrTable.class);
  public Type getType() { return TYPE; }

  private final BAbstractManager manager;

  public BMgrTable() { this(null); }
  public BMgrTable(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }
  public MgrColumn columnIndexToMgrColumn(int col) { return manager.getModel().getColumns()[col]; }
  public BComponent getComponentAt(int row) { return manager.getModel().getRows()[row]; }
}
