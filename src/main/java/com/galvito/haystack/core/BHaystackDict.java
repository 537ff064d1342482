package com.galvito.haystack.core;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.util.HaystackUtil;

import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HRef;
import org.projecthaystack.io.HZincReader;

/**
 * Base for components that mirror one Haystack dict. tagsZinc holds the zinc text that every read
 * parses. tags only holds a pretty-printed copy for display.
 */
public abstract class BHaystackDict 
    extends BComponent
{
  /*-
  class BHaystackDict
  {
    properties
    {
      tags: String
        flags = readonly
        multiLine = true
        fieldWidth = 120
      tagsZinc: String
        flags = readonly | hidden
    }
    
    actions
    {
      poll() 
      write() 
    }
  }
  -*/

//<editor-fold defaultstate="collapsed" desc="BHaystackDict generated source block, do not modify">
  
  /** Slot for the read-only <code>tags</code> property. */
  public static final Property tags = newProperty(Flags.READONLY, "", BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

  /** Get the <code>tags</code> property.*/
  public String getTags()             { return getString(tags); }

  /** Set the <code>tags</code> property.*/
  public void setTags(String v)       { setString(tags, v, null); }

  /** Slot for the <code>tagsZinc</code> property. */
  public static final Property tagsZinc = newProperty(Flags.READONLY | Flags.HIDDEN, "", null);

  /** Get the <code>tagsZinc</code> property.*/
  public String getTagsZinc()         { return getString(tagsZinc); }

  /** Set the <code>tagsZinc</code> property.*/
  public void setTagsZinc(String v)   { setString(tagsZinc, v, null); }

  /** Slot for the <code>poll</code> action. */
  public static final Action poll = newAction(0, null);
  
  /** Invoke the <code>poll</code> action.*/
  public void poll()           { invoke(poll, null, null); }
  

  /** Slot for the <code>write</code> action. */
  public static final Action write = newAction(0, null);
  
  /** Invoke the <code>write</code> action.*/
  public void write()           { invoke(write, null, null); }
  
  /** Get the <code>type</code> property. */
  @Override
  public Type getType()              { return TYPE; }
  /** The <code>type</code> property. */
  public static final Type TYPE = Sys.loadType(BHaystackDict.class);
  
//</editor-fold>
  
//<editor-fold defaultstate="collapsed" desc="BBHaystackDict implementation">
////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BHaystackDevice dev;

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BHaystackDict() {}

  /**
   * Only stores the zinc. tags is filled later, by changed() once the component is running or by
   * an explicit updateTags().
   */
  public BHaystackDict(HDict d)
  {
    setDict(d);
  }

////////////////////////////////////////////////////////////////
// Haystack
////////////////////////////////////////////////////////////////

  public abstract void doPoll();

  public abstract void doWrite()
    throws Exception;

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public HRef getId()
  {
    return getDict().id();
  }

  public BHaystackDevice getDevice()
  {
    // The first BHaystackDevice ancestor found is cached. If no ancestor is a device, null is
    // returned and the search runs again on the next call.
    if (dev == null)
    {
      BComplex cur = getParent();
      while (cur != null)
      {
        if (cur instanceof BHaystackDevice)
        {
          dev = (BHaystackDevice)cur;
          break;
        }
        cur = cur.getParent();
      }
    }
    return dev;
  }

////////////////////////////////////////////////////////////////
// Tags
////////////////////////////////////////////////////////////////

  public HDict getDict()
  {
    // Parses a fresh dict on every call, so callers that need several tags should read it once.
    return new HZincReader(getTagsZinc()).readDict();
  }

  public void setDict(HDict d)
  {
    // getDict parses this text back with HZincReader, so it must stay in zinc form.
    setTagsZinc(d.toString());
  }

  public void updateTags()
  {
    setTags(HaystackUtil.getZincPretty(getDict()));
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  @Override
  public void changed(Property p, Context cx)
  {
    // Changes made while stopped or starting do not rebuild tags.
    if (!isRunning()) return;

    // Every write of tagsZinc while running regenerates tags, which keeps the two properties in
    // step.
    if (p == tagsZinc)
      updateTags();
  }

//</editor-fold>
}
