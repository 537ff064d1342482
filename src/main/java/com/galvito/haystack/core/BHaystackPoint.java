/*
 * Wraps one Haystack point record as a component whose tags live as Zinc text in the inherited
 * tagsZinc property. Poll fetches it again by id and write commits it back as an update, both
 * through the BHaystackDevice found among its ancestors.
 */
package com.galvito.haystack.core;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;

public class BHaystackPoint 
    extends BHaystackDict
{
  /*-
  class BHaystackPoint
    extends BHaystackDict
  {
  }
  -*/

//<editor-fold defaultstate="collapsed" desc="BHaystackPoint generated source block, do not modify">
  
  /** Get the <code>type</code> property. */
  @Override
  public Type getType()              { return TYPE; }
  /** The <code>type</code> property. */
  public static final Type TYPE = Sys.loadType(BHaystackPoint.class);
  
//</editor-fold>
  
//<editor-fold defaultstate="collapsed" desc="BBHaystackPoint implementation">
////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BHaystackPoint() {}

  public BHaystackPoint(HDict d)
  {
    setDict(d);
  }

////////////////////////////////////////////////////////////////
// Haystack
////////////////////////////////////////////////////////////////

  @Override
  public void doPoll()
  {
    HDict e = getDevice().readById(getId());
    setDict(e);
    // Tags are refreshed only when the parsed-back Zinc equals the fetched dict.
    if (e.equals(getDict()))
      updateTags();
  }

  @Override
  public void doWrite()
    throws Exception
  {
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

  /**
   * Returns the equipRef as text, whereas BHaystackEquip.getEquipRef returns an HRef or null; here
   * the tag is expected to exist.
   */
  public String getEquipRef()
  {
    return getDict().get("equipRef").toString();
  }

//</editor-fold>
}
