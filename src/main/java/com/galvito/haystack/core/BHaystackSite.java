/*
 * Wraps one Haystack site record as a component whose tags live as Zinc text in the inherited
 * tagsZinc property. BHaystackService creates these from its site query. discoverEquip asks a
 * device for the equip records whose siteRef names this site and returns them as detached
 * BHaystackEquip components.
 */
package com.galvito.haystack.core;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;

public class BHaystackSite 
    extends BHaystackDict
{
  /*-
  class BHaystackSite
    extends BHaystackDict
  {
  }
  -*/

//<editor-fold defaultstate="collapsed" desc="BHaystackSite generated source block, do not modify">
  
  /** Get the <code>type</code> property. */
  @Override
  public Type getType()              { return TYPE; }
  /** The <code>type</code> property. */
  public static final Type TYPE = Sys.loadType(BHaystackSite.class);
  
//</editor-fold>
  
//<editor-fold defaultstate="collapsed" desc="BBHaystackSite implementation">
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BHaystackSite() {}

  public BHaystackSite(HDict d)
  {
    setDict(d);
  }

////////////////////////////////////////////////////////////////
// Haystack
////////////////////////////////////////////////////////////////

  @Override
  public void doPoll()
  {
    // Requires a BHaystackDevice ancestor, since getDevice searches the parents for one.
    HDict e = getDevice().readById(getId());
    setDict(e);
    // Refreshes the display tags only when the stored Zinc parses back to the fetched dict.
    if (e.equals(getDict()))
      updateTags();
  }

  @Override
  public void doWrite()
    throws Exception
  {
    HGrid g = HGridBuilder.dictToGrid(getDict());
    // Sends the whole dict as a one-row grid with the update op.
    getDevice().commit(g, "update");
  }

////////////////////////////////////////////////////////////////
// Tags
////////////////////////////////////////////////////////////////

  public String getSiteRef()
  {
    return getDict().get("siteRef").toString();
  }

////////////////////////////////////////////////////////////////
// Discovery
////////////////////////////////////////////////////////////////

  public BHaystackEquip[] discoverEquip(BHaystackDevice dev)
  {
	  return getHaystackEquip(dev);
  }
  
  private BHaystackEquip[] getHaystackEquip(BHaystackDevice dev) {
	  // The filter combines the equip marker with a siteRef match against this site's id.
	  String filter = "equip and siteRef==@" + getDict().id(); 
	  HGrid g = dev.readAll(filter);
	  int numRows = g.numRows();
	    
	  BHaystackEquip[] equip = new BHaystackEquip[numRows];
	  // A new equip component is built from each row but not added anywhere; zero rows give an
	  // empty array.
	  for (int i=0; i<numRows; ++i)
		  equip[i] = new BHaystackEquip(g.row(i));

      return equip;
  }
 

////////////////////////////////////////////////////////////////
// BIcon
////////////////////////////////////////////////////////////////
  
  private static BIcon icon = BIcon.make("module://icons/x16/site.png");
	  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }
  
//</editor-fold>
}
