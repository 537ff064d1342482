/*
 * A manager column whose cells each show three icons, linking to the row component itself, its
 * property sheet and its wire sheet. Icons sit in 20-pixel slots after a 4-pixel margin. Painting
 * and click handling both use this layout, so a double-click at a given x opens the link under
 * that icon. The renderer is built on first request, and icon arrays are cached per row component.
 */
package com.galvito.haystack.site.ui;

import com.tridium.ui.theme.Theme;

import java.util.Hashtable;

import javax.baja.gx.BBrush;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.component.table.BComponentTable;
import javax.baja.workbench.component.table.ComponentTableCellRenderer;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.folder.FolderModel;

public class HaystackSitesShortcuts extends MgrColumn{
	  public HaystackSitesShortcuts()
	  {
	    super("Shortcuts", 0);
	  }
	  
	  /**
	   * The cell value is the row component itself, so the renderer and getLinks receive the
	   * component.
	   */
	  public Object get(Object row)
	  {
	    return (BComponent)row;
	  }

	  public TableCellRenderer getCellRenderer()
	  {
	    if (this.renderer == null)
	    {
	      this.renderer = new HaystackSitesShortcuts.CellRenderer();
	      MgrModel model = getManager().getModel();
	      if (model instanceof FolderModel)
	        this.folderModel = (FolderModel)model;
	    }
	    return this.renderer;
	  }
	  
	  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
	  {
	    RectGeom rect = table.getCellBounds(row, col);
	    BComponent component = (BComponent)table.getComponentAt(row);
	    
	    BOrd[] links = getLinks(component);
	    
	    int offsetX = (int)(event.getX() - rect.x);
	    // Maps the click to an icon slot: an x offset of 30 gives (30 - 4) / 20 = 1, the property
	    // sheet link, and offsets past the last icon clamp to the last one.
	    int i = (offsetX - 4) / 20;
	    if (i < 0)
	      i = 0;
	    if (i >= links.length)
	      i = links.length - 1;
	    // Still negative only when there are no links, since the upper clamp then yields -1.
	    if (i < 0)
	      return;
	    BOrd ord = links[i];
	    if (ord != null)
	    {
	      BWbShell shell = table.getManager().getWbShell();
	      if (shell != null)
	        shell.hyperlink(new HyperlinkInfo(ord, event));
	    }
	  }
	  
	  /**
	   * Icons are returned in the same order as getLinks, because index i addresses both arrays.
	   */
	  protected BImage[] getIcons(BOrd[] links)
	  {
	    BImage[] icons = new BImage[3];
	    icons[0] = BImage.make(BIcon.std("magnifyingGlass.png"));
	    icons[1] = BImage.make(BIcon.std("views/propertySheet.png"));
	    icons[2] = BImage.make(BIcon.std("views/wireSheet.png"));
	    return icons;
	  }
	  
	  protected BOrd[] getLinks(BComponent cellValue)
	  {
	    BOrd ord = cellValue.getAbsoluteOrd();
	    BOrd[] links = new BOrd[3];
	    links[0] = ord;
	    links[1] = BOrd.make(ord, "view:workbench:PropertySheet");
	    links[2] = BOrd.make(ord, "view:wiresheet:WireSheet");
	    return links;
	  }
	  
	  TableCellRenderer renderer = null;
	  Hashtable iconCache = new Hashtable();
	  FolderModel folderModel;
	  
	  private class CellRenderer
	    extends ComponentTableCellRenderer
	  {
	    private CellRenderer() {}
	    
	    public BBrush getBackground(TableCellRenderer.Cell cell)
	    {
	      // folderModel is set only when getCellRenderer finds a FolderModel; folder rows then get
	      // the grid brush.
	      if (HaystackSitesShortcuts.this.folderModel != null)
	      {
	        BComponent row = (BComponent)cell.value;
	        if (row.getType().is(HaystackSitesShortcuts.this.folderModel.getFolderType()))
	          return Theme.table().getGridBrush();
	      }
	      return super.getBackground(cell);
	    }
	    
	    public double getPreferredCellWidth(TableCellRenderer.Cell cell)
	    {
	      BOrd[] links = HaystackSitesShortcuts.this.getLinks((BComponent)cell.value);
	      // Three links give 4 + 60 + 4 = 68 pixels, with a margin on both sides.
	      return 4 + links.length * 20 + 4;
	    }
	    
	    public void paintCell(Graphics graphics, TableCellRenderer.Cell cell)
	    {
	      paintCellBackground(graphics, cell);
	      // Icons are looked up by row component and built only on a cache miss.
	      BImage[] icons = (BImage[])HaystackSitesShortcuts.this.iconCache.get(cell.value);
	      if (icons == null)
	      {
	        BOrd[] links = HaystackSitesShortcuts.this.getLinks((BComponent)cell.value);
	        icons = HaystackSitesShortcuts.this.getIcons(links);
	        HaystackSitesShortcuts.this.iconCache.put(cell.value, icons);
	      }
	      for (int i = 0; i < icons.length; i++) {
	        // Each 16-pixel icon is centred vertically; a 24-pixel-high cell draws it at y = 4.
	        graphics.drawImage(icons[i], 4 + i * 20, (cell.height - 16.0D) / 2.0D);
	      }
	    }
	    
	    protected BComponentTable getComponentTable()
	    {
	      return HaystackSitesShortcuts.this.getManager().getModel().getTable();
	    }
	  }
}
