// Stand-in for the Niagara framework class javax.baja.ui.table.TableCellRenderer, written from this module's callers.
package javax.baja.ui.table;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;

/** Draws table cells; nothing is displayed by the stand-in, so painting does nothing. */
public class TableCellRenderer
{
  public static class Cell
  {
    public Object value;
    public double height;
  }

  public BBrush getBackground(Cell cell) { return BBrush.makeSolid(BColor.white); }
  public double getPreferredCellWidth(Cell cell) { return 100; }
  public void paintCell(Graphics g, Cell cell) { paintCellBackground(g, cell); }
  public void paintCellBackground(Graphics g, Cell cell) {}
}
