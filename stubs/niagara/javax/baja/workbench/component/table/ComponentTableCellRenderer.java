// Stand-in for the Niagara framework class javax.baja.workbench.component.table.ComponentTableCellRenderer, written from this module's callers.
package javax.baja.workbench.component.table;

import javax.baja.ui.table.TableCellRenderer;

public class ComponentTableCellRenderer extends TableCellRenderer
{
  protected BComponentTable getComponentTable() { return null; }
}
