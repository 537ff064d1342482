/*
 * Draws a manager-table column of clickable icons that open a row's component or, for a device
 * row, the device and its device and point extensions. The row itself is the cell value, and
 * getLinks turns it into an ordered target list. Painting, preferred width and double-click hit
 * testing all rely on that same list and on a layout of 20-pixel slots after a 4-pixel margin. The
 * icons for each row value are built on first paint and cached for later repaints.
 */
package com.galvito.haystack.ui;

import com.tridium.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.baja.control.BPointExtension;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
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

/*
 * Column which shows shortcuts to a component and its device and point extensions
 * 
 */
public class Shortcuts extends MgrColumn
{
   public Shortcuts()
   {
      super("Shortcuts", 0);
   }
   
   /**
    * @see javax.baja.workbench.mgr.MgrColumn#get(Object)
    */
   public Object get(Object row)
   {
      // The row object itself is the cell value, so the renderer and getLinks receive the
      // component directly.
      return (BComponent)row;
   }
   
   /**
    * @see javax.baja.workbench.mgr.MgrColumn#getCellRenderer()
    */
   public TableCellRenderer getCellRenderer()
   {
      // The renderer is created once, and the folder model is captured only on this first call, so
      // the background shading depends on the model present at that time.
      if (renderer == null)
      {
         renderer = new CellRenderer();

         MgrModel model = getManager().getModel();
         if (model instanceof FolderModel)
            folderModel = ((FolderModel)model);

      }
      return renderer;
   }

   void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
   {
      // determine where the mouse took place in the cell
      RectGeom rect = table.getCellBounds(row, col);
      BComponent component = (BComponent)table.getComponentAt(row);

      BComponent[] links = getLinks(component);

      int x = (int)(event.getX() - rect.x);
      // Maps the click to a slot: x = 30 gives (30-4)/20 = 1, the second link. Slot 0 is the row
      // component itself.
      int i = (x-4)/20;

      // the click may fall outside the painted icons
      if (i < 0 || i >= links.length)
         return;

      // Opening goes through the workbench hyperlink with the mouse event, and nothing happens
      // when the component has no nav ord or there is no shell.
      BOrd ord = links[i].getNavOrd();
      if (ord != null)
      {
         BWbShell shell = table.getManager().getWbShell();
         if (shell != null)
            shell.hyperlink(new HyperlinkInfo(ord, event));
      }
   }
   
   protected BImage[] getIcons(BComponent[] links)
   {
      BImage[] icons = new BImage[links.length];
      // Slot 0 always gets the property sheet image rather than the component's own icon. This
      // needs links to be non-empty, which getLinks guarantees.
      icons[0] = view;
      for(int i=1; i<links.length; ++i)
      {
         BImage img = BImage.make(links[i].getIcon());
         // Falls back to the generic object icon when the component's icon yields no usable image.
         if (img == null || img.isNull()) img = defaultIcon;
         icons[i] = img;
      }
      return icons;
   }

   /**
    * Returns the component first, followed by its matching children in child order. A non-device
    * gives a one-element array, so the result is never empty.
    */
   protected BComponent[] getLinks(BComponent cellValue)
   {
      if(cellValue instanceof BDevice)
      {
         ArrayList v = new ArrayList();
         BComponent[] exts;

         Object[] kids = cellValue.getChildComponents();
         for(int i = 0; i < kids.length; i++)       
         {
            // Only device extensions and point extensions become links; other children are
            // skipped.
            if(kids[i] instanceof BDeviceExt)
               v.add(kids[i]);
            else if(kids[i] instanceof BPointExtension)
               v.add(kids[i]);
         }
         exts = (BComponent[])v.toArray(new BComponent[v.size()]);
         BComponent[] ret = new BComponent[exts.length + 1];
         ret[0] = cellValue;
         System.arraycopy(exts, 0, ret, 1, exts.length);

         return ret;
      }
      else
         return new BComponent[]{cellValue};
   }

   private class CellRenderer extends ComponentTableCellRenderer
   {
      @Override
      public BBrush getBackground(TableCellRenderer.Cell cell)
      {
         if (folderModel != null)
         {
            BComponent row = (BComponent)cell.value;

            // Rows of the folder model's folder type are shaded with the grid brush to set them
            // apart from device rows.
            if (row.getType().is(folderModel.getFolderType()))
               return Theme.table().getGridBrush();
         }
         return super.getBackground(cell);
      }

      public double getPreferredCellWidth(TableCellRenderer.Cell cell)
      {
         BComponent[] links = getLinks((BComponent)cell.value);
         // A device with two matching extensions has 3 links, giving 4 + 60 + 4 = 68 pixels.
         return 4 + 20*links.length + 4;
      }

      @Override
      public void paintCell(Graphics g, TableCellRenderer.Cell cell)
      {
         paintCellBackground(g, cell);
         
         // The cache is keyed by the row component, so its links and icons are computed only on
         // the first paint of that component.
         BImage[] icons = (BImage[])iconCache.get(cell.value);
         
         if (icons == null)
         {
            BComponent[] links = getLinks((BComponent)cell.value);
            icons = getIcons(links);
            iconCache.put(cell.value, icons);
         }

         int i;
         for(i = 0; i < icons.length; i++)
         {
            // Each icon is drawn in its 20-pixel slot and centred vertically as a 16-pixel image,
            // matching the slot arithmetic in cellDoubleClicked.
            g.drawImage(icons[i], 4 + i*20, (cell.height-16.0)/2.0);
         }
      }

      protected BComponentTable getComponentTable()
      {
         return Shortcuts.this.getManager().getModel().getTable();
      }
      
   }
   
   final static BBrush bg = BBrush.makeSolid(BColor.white);
   final static BImage defaultIcon = BImage.make("module://icons/x16/object.png");
   final static BImage view = BImage.make("module://icons/x16/views/propertySheet.png");

   FolderModel folderModel;
   TableCellRenderer renderer = null;
   Hashtable iconCache = new Hashtable();
}
