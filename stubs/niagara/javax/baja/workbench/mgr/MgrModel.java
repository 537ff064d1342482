// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrModel, written from this module's callers.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Type;

/**
 * The database side of a manager: the columns, the types listed (children of the manager's
 * current component whose type is one of getIncludeTypes) and the types New can create.
 */
public class MgrModel
{
  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private BMgrTable table;

  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public synchronized MgrColumn[] getColumns()
  {
    if (columns == null)
    {
      columns = makeColumns();
      for (MgrColumn c : columns) c.manager = manager;
    }
    return columns;
  }

  public Type[] getIncludeTypes() { return new Type[] { BComponent.TYPE }; }
  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  public BComponent newInstance(MgrTypeInfo type) { return type.newInstance(); }

  public BComponent[] getRows()
  {
    BObject v = manager.getCurrentValue();
    List<BComponent> rows = new ArrayList<>();
    if (!(v instanceof BComponent)) return new BComponent[0];
    for (BComponent c : ((BComponent)v).getChildComponents())
      for (Type t : getIncludeTypes())
        if (c.getType().is(t)) { rows.add(c); break; }
    return rows.toArray(new BComponent[0]);
  }

  public synchronized BMgrTable getTable()
  {
    if (table == null) table = new BMgrTable(manager);
    return table;
  }
}
