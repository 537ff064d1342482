// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrColumn, written from this module's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;

/** A column of a manager table: get reads the cell of a row object, set writes an edited cell back. */
public class MgrColumn
{
  private final String name;
  private final int flags;
  BAbstractManager manager;

  public MgrColumn(String name, int flags)
  {
    this.name = name;
    this.flags = flags;
  }

  public String getName() { return name; }
  public BAbstractManager getManager() { return manager; }

  public Object get(Object row) { return null; }
  public void set(Object row, BValue value) {}

  public TableCellRenderer getCellRenderer() { return RENDERER; }

  private static final TableCellRenderer RENDERER = new ComponentTableCellRenderer();

  /** The row component's name. */
  public static class Name extends MgrColumn
  {
    public Name() { super("Name", 0); }
    public Object get(Object row) { return ((BComplex)row).getName(); }
  }

  /** The row's type. */
  public static class Type extends MgrColumn
  {
    public Type() { super("Type", 0); }
    public Object get(Object row) { return ((BObject)row).getType(); }
  }

  /** A property of the row, found by the property's name. */
  public static class Prop extends MgrColumn
  {
    private final Property prop;

    public Prop(Property prop) { this(prop, 0); }
    public Prop(Property prop, int flags)
    {
      super(null, flags);
      this.prop = prop;
    }

    public String getName() { return prop.getName(); }
    public Object get(Object row) { return ((BComplex)row).get(prop.getName()); }
    public void set(Object row, BValue value)
    {
      BComplex c = (BComplex)row;
      c.set(c.getProperty(prop.getName()), value);
    }
  }

  /** A property reached from the row through a path of properties (e.g. proxyExt, then pointId). */
  public static class PropPath extends MgrColumn
  {
    private final Property[] path;

    public PropPath(Property[] path, int flags)
    {
      super(path[path.length - 1].getName(), flags);
      this.path = path;
    }

    public Object get(Object row) { return ((BComplex)parent(row)).get(path[path.length - 1].getName()); }
    public void set(Object row, BValue value)
    {
      BComplex c = (BComplex)parent(row);
      c.set(c.getProperty(path[path.length - 1].getName()), value);
    }

    private Object parent(Object row)
    {
      for (int i = 0; i < path.length - 1; i++) row = ((BComplex)row).get(path[i].getName());
      return row;
    }
  }
}
