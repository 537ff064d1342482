// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrEditRow, written from this module's callers.
package javax.baja.workbench.mgr;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;

/**
 * A row being added or edited: its target component, the name it gets, and the cells edited per
 * column. save() writes the cells into the target through their columns.
 */
public class MgrEditRow
{
  private final BComponent target;
  private final MgrTypeInfo type;
  private String name;
  private final Map<MgrColumn, BValue> cells = new LinkedHashMap<>();

  public MgrEditRow(BComponent target, MgrTypeInfo type)
  {
    this.target = target;
    this.type = type;
  }

  public BComponent getTarget() { return target; }
  public MgrTypeInfo getType() { return type; }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public void setCell(MgrColumn col, BValue value) { cells.put(col, value); }

  public void save()
  {
    for (Map.Entry<MgrColumn, BValue> e : cells.entrySet()) e.getKey().set(target, e.getValue());
  }
}
