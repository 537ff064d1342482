/*
 * Wraps one Haystack equip record as a component whose tags live as Zinc text in the inherited
 * tagsZinc property. Polling and writing go through the BHaystackDevice found among its ancestors.
 * discoverPoints asks that device for the points whose equipRef names this equip.
 */
package com.galvito.haystack.core;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRef;

public class BHaystackEquip 
    extends BHaystackDict
{
  /*-
  class BHaystackEquip
    extends BHaystackDict
  {
  }
  -*/

//<editor-fold defaultstate="collapsed" desc="BHaystackEquip generated source block, do not modify">
  
  /** Get the <code>type</code> property. */
  @Override
  public Type getType()              { return TYPE; }
  /** The <code>type</code> property. */
  public static final Type TYPE = Sys.loadType(BHaystackEquip.class);
  
//</editor-fold>
  
//<editor-fold defaultstate="collapsed" desc="BBHaystackEquip implementation">
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BHaystackEquip() {}

  public BHaystackEquip(HDict d)
  {
    setDict(d);
  }

////////////////////////////////////////////////////////////////
// Haystack
////////////////////////////////////////////////////////////////

  @Override
  public void doPoll()
  {
    // getDevice walks up the parents and caches the first BHaystackDevice it finds, so this needs
    // such an ancestor.
    HDict e = getDevice().readById(getId());
    setDict(e);
    // The stored Zinc is parsed again and compared with the fetched dict, and tags are refreshed
    // only when the round trip matches.
    if (e.equals(getDict()))
      updateTags();
  }

  @Override
  public void doWrite()
    throws Exception
  {
    // The dict goes out as a one-row grid committed with the update op.
    HGrid g = HGridBuilder.dictToGrid(getDict());
    getDevice().commit(g, "update");
  }

////////////////////////////////////////////////////////////////
// Tags
////////////////////////////////////////////////////////////////

  public String getSiteRef()
  {
    return getDict().get("siteRef").toString();
  }

  public HRef getEquipRef()
  {
    // A missing equipRef tag yields null rather than a ref.
    if (getDict().has("equipRef"))
      return getDict().getRef("equipRef");
    else
      return null;
  }

////////////////////////////////////////////////////////////////
// Discovery
////////////////////////////////////////////////////////////////

  public BHaystackPoint[] discoverPoints(BHaystackDevice dev)
  {
	  return getHaystackPoints(dev);
  }
  
  private BHaystackPoint[] getHaystackPoints(BHaystackDevice dev) {
	  // Selects point records whose equipRef matches this equip's id.
	  String filter = "point and equipRef==@" + getDict().id(); 
	  HGrid g = dev.readAll(filter);
	  int numRows = g.numRows();
	    
	  BHaystackPoint[] point = new BHaystackPoint[numRows];
	  // Each row becomes a new point that is not added to any component tree; an empty grid gives
	  // an empty array.
	  for (int i=0; i<numRows; ++i)
	        point[i] = new BHaystackPoint(g.row(i));

      return point;
  }

////////////////////////////////////////////////////////////////
// BIcon
////////////////////////////////////////////////////////////////
  
  private static BIcon icon = BIcon.make("module://icons/x16/wrench.png");
	  
  @Override
  public BIcon getIcon()
  {
    return icon;
  }

//</editor-fold>
}
