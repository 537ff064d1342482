package com.galvito.haystack.export;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.enums.BHaystackPrependIdEnum;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.baja.control.trigger.BIntervalTriggerMode;
import javax.baja.control.trigger.BTimeTrigger;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BMarker;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HRef;

/**
 * Base class for Haystack exports.
 */
public abstract class BHaystackExport
    extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "health"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code health} property.
   * @see #getHealth
   * @see #setHealth
   */
  public static final Property health = newProperty(0, new BHaystackExportHealth(), null);
  
  /**
   * Get the {@code health} property.
   * @see #health
   */
  public BHaystackExportHealth getHealth() { return (BHaystackExportHealth)get(health); }
  
  /**
   * Set the {@code health} property.
   * @see #health
   */
  public void setHealth(BHaystackExportHealth v) { set(health, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code enabled} property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(0, true, null);
  
  /**
   * Get the {@code enabled} property.
   * @see #enabled
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /**
   * Set the {@code enabled} property.
   * @see #enabled
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "debugMode"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code debugMode} property.
   * @see #getDebugMode
   * @see #setDebugMode
   */
  public static final Property debugMode = newProperty(0, new BHaystackExportDebugModeOptions(), null);
  
  /**
   * Get the {@code debugMode} property.
   * @see #debugMode
   */
  public BHaystackExportDebugModeOptions getDebugMode() { return (BHaystackExportDebugModeOptions)get(debugMode); }
  
  /**
   * Set the {@code debugMode} property.
   * @see #debugMode
   */
  public void setDebugMode(BHaystackExportDebugModeOptions v) { set(debugMode, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "executionTime"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code executionTime} property.
   * @see #getExecutionTime
   * @see #setExecutionTime
   */
  public static final Property executionTime = newProperty(0, new BTimeTrigger(BIntervalTriggerMode.make(BRelTime.makeMinutes(15))), null);
  
  /**
   * Get the {@code executionTime} property.
   * @see #executionTime
   */
  public BTimeTrigger getExecutionTime() { return (BTimeTrigger)get(executionTime); }
  
  /**
   * Set the {@code executionTime} property.
   * @see #executionTime
   */
  public void setExecutionTime(BTimeTrigger v) { set(executionTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "useGlobalExclusionTags"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code useGlobalExclusionTags} property.
   * @see #getUseGlobalExclusionTags
   * @see #setUseGlobalExclusionTags
   */
  public static final Property useGlobalExclusionTags = newProperty(0, false, null);
  
  /**
   * Get the {@code useGlobalExclusionTags} property.
   * @see #useGlobalExclusionTags
   */
  public boolean getUseGlobalExclusionTags() { return getBoolean(useGlobalExclusionTags); }
  
  /**
   * Set the {@code useGlobalExclusionTags} property.
   * @see #useGlobalExclusionTags
   */
  public void setUseGlobalExclusionTags(boolean v) { setBoolean(useGlobalExclusionTags, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "exclusionTags"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code exclusionTags} property.
   * @see #getExclusionTags
   * @see #setExclusionTags
   */
  public static final Property exclusionTags = newProperty(0, BFacets.DEFAULT, null);
  
  /**
   * Get the {@code exclusionTags} property.
   * @see #exclusionTags
   */
  public BFacets getExclusionTags() { return (BFacets)get(exclusionTags); }
  
  /**
   * Set the {@code exclusionTags} property.
   * @see #exclusionTags
   */
  public void setExclusionTags(BFacets v) { set(exclusionTags, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "prependId"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code prependId} property.
   * @see #getPrependId
   * @see #setPrependId
   */
  public static final Property prependId = newProperty(0, BHaystackPrependIdEnum.none, null);
  
  /**
   * Get the {@code prependId} property.
   * @see #prependId
   */
  public BHaystackPrependIdEnum getPrependId() { return (BHaystackPrependIdEnum)get(prependId); }
  
  /**
   * Set the {@code prependId} property.
   * @see #prependId
   */
  public void setPrependId(BHaystackPrependIdEnum v) { set(prependId, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "prependCustom"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code prependCustom} property.
   * @see #getPrependCustom
   * @see #setPrependCustom
   */
  public static final Property prependCustom = newProperty(0, "", null);
  
  /**
   * Get the {@code prependCustom} property.
   * @see #prependCustom
   */
  public String getPrependCustom() { return getString(prependCustom); }
  
  /**
   * Set the {@code prependCustom} property.
   * @see #prependCustom
   */
  public void setPrependCustom(String v) { setString(prependCustom, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "executeLink"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code executeLink} property.
   * @see #getExecuteLink
   * @see #setExecuteLink
   */
  public static final Property executeLink = newProperty(Flags.HIDDEN, new BLink(BOrd.make("slot:executionTime"), "fireTrigger", "export", true), null);
  
  /**
   * Get the {@code executeLink} property.
   * @see #executeLink
   */
  public BLink getExecuteLink() { return (BLink)get(executeLink); }
  
  /**
   * Set the {@code executeLink} property.
   * @see #executeLink
   */
  public void setExecuteLink(BLink v) { set(executeLink, v, null); }

  ////////////////////////////////////////////////////////////////
  // Action "export"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code export} action.
   * @see #export()
   */
  public static final Action export = newAction(0, null);
  
  /**
   * Invoke the {@code export} action.
   * @see #export
   */
  public void export() { invoke(export, null, null); }

  ////////////////////////////////////////////////////////////////
  // Action "cancel"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code cancel} action.
   * @see #cancel()
   */
  public static final Action cancel = newAction(0, null);
  
  /**
   * Invoke the {@code cancel} action.
   * @see #cancel
   */
  public void cancel() { invoke(cancel, null, null); }

  ////////////////////////////////////////////////////////////////
  // Action "addExclusionTag"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code addExclusionTag} action.
   * @see #addExclusionTag(BString parameter)
   */
  public static final Action addExclusionTag = newAction(0, BString.make(""), null);
  
  /**
   * Invoke the {@code addExclusionTag} action.
   * @see #addExclusionTag
   */
  public void addExclusionTag(BString parameter) { invoke(addExclusionTag, parameter, null); }

  ////////////////////////////////////////////////////////////////
  // Action "removeExclusionTag"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code removeExclusionTag} action.
   * @see #removeExclusionTag(BEnum parameter)
   */
  public static final Action removeExclusionTag = newAction(0, BDynamicEnum.make(0), null);
  
  /**
   * Invoke the {@code removeExclusionTag} action.
   * @see #removeExclusionTag
   */
  public void removeExclusionTag(BEnum parameter) { invoke(removeExclusionTag, parameter, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * By default executionTime fires every 15 minutes. executeLink wires its fireTrigger slot to the
   * export action, so export runs on that interval.
   */
  public static final Type TYPE = Sys.loadType(BHaystackExport.class);

    
/**
 * Performs the export action; implemented by subclasses.
 * Exceptions are passed on to the caller.
 */
  public abstract void doExport(Context context)
    throws Exception;
  
/**
 * Cancels the currently running export; implemented by subclasses.
 */
  public abstract void doCancel(Context context)
    throws Exception;
  
  /**
   * Adds a marker-valued exclusion tag and replaces the exclusionTags property with the merged
   * facets.
   */
  public void doAddExclusionTag(BString addTag)
  { 
    // Escaped so free text becomes a legal facet key. The stored key is the escaped form, and that
    // is what the remove dropdown later lists.
    String tagEncoding = SlotPath.escape(addTag.getString());
    BFacets facetsAdd = BFacets.make(tagEncoding, BMarker.MARKER);
    // Merging onto the existing facets keeps earlier tags. Adding a key that is already present
    // leaves a single entry.
    BFacets tags = BFacets.make(getExclusionTags(), facetsAdd);
    
    setExclusionTags(tags);
  }

  /**
   * Removes the tag chosen in the removeExclusionTag dropdown.
   */
  public void doRemoveExclusionTag(BEnum tagsEnum)
  {
    // The tag is already the stored, escaped key, because the dropdown is built from
    // getExclusionTags().list(). It is not escaped again.
    String tagKey = tagsEnum.getTag();
    BFacets tags = BFacets.makeRemove(getExclusionTags(), tagKey);

    setExclusionTags(tags);
  }
    
  /**
   * Finds the nearest BHaystackDevice ancestor. Returns null when there is none.
   */
  public BHaystackDevice getDevice()
  {
    // A device, once found, is cached for later calls. A null result is searched for again on the
    // next call.
    if (dev == null)
    {
      for(BComplex cur = getParent(); cur != null; cur = cur.getParent())
      {
        if (cur instanceof BHaystackDevice) 
        {
          dev = (BHaystackDevice) cur;
          break;
        }
      }
    }
    return dev;
  }

/**
 * Call exportOk after successful export.
 * Records the success time and the export duration.
 */
  public void exportOk()
  {
    getHealth().exportOk();
  }

/**
 * Call exportFail when export fails.
 * Records the fail time and cause and prints the stack trace.
 */
  public void exportFail(Exception e)
  {
    getHealth().exportFail(e);
  }
/**
 * Injects the current exclusion tags into the removeExclusionTag dropdown.
 */
  @Override
  public BValue getActionParameterDefault(Action a)
  {
     // Every other action keeps the inherited default.
     if (a != removeExclusionTag) return super.getActionParameterDefault(a);
     
    // Slots are loaded before the exclusionTags property is read.
    loadSlots();
    String[] tags = null;
    String[] keys = getExclusionTags().list();
    int len = keys.length;
    // With no tags, a single "No_Tags" entry is offered, so the dropdown range is never empty.
    if (len == 0) tags = new String[] {NO_TAGS};
    else
    {
      tags = new String[len]; 
      int n = 0;
      for(int i = 0; i < len; i++)
      {
        BObject obj = getExclusionTags().get(keys[i]);
        // Only keys whose value is a BMarker are copied into the range.
        if (obj instanceof BMarker) tags[n++] = keys[i]; 
      }
      tags = (n == 0) ? new String[] {NO_TAGS} : Arrays.copyOf(tags, n);
    }
    BEnumRange r = BEnumRange.make(tags);
    // The first entry starts out selected.
    return BDynamicEnum.make(0 , r);
  }

  
  /**
   * Created on first use and named after the module and this type, so each export type gets its
   * own logger.
   */
  public Logger getLogger()
  {
    if (log == null) log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType());
    return log;
  }
  
/** 
  Methods for use by subclasses
*/
  
/**
 * Performs the export; implemented by subclasses.
*/
public abstract void performExport()
  throws Exception;
  
/**
 * Commits the request through the parent device.
 */

  protected HGrid commit(HGrid req, String op)
    throws Exception
  {
    // Requires an ancestor BHaystackDevice; getDevice() returns null without one.
    return getDevice().commit(req, op);
  }

/**
 * Commits the request through the export's debug mode helper.
 */

  protected HGrid commitWithDebug(HGrid req, String op)
  {
    // Goes through the ExportDebugMode helper built for this export, not straight to the device.
    return debug.commit(req, op);
  }

/**
 * Writes history items to the rec with the given id.
 * Failures are logged and rethrown.
 */

  public void hisWrite(HRef id, HHisItem[] items)
  {
    // The failure is logged with the rec id, then the same exception is rethrown so the caller
    // still sees it.
    try
    {
      getDevice().hisWrite(id, items);
    }
    catch(Exception e)
    {
      getLogger().warning("History Records Failed to write for "+id + ": " + e.getMessage());
      throw e;
    }
  }

/**
 * Reads a rec matching the filter through the parent device.
 */

  public HDict read(String filter)
  {
    // Requires an ancestor BHaystackDevice, as commit does.
    return getDevice().read(filter);
  }

/**
 * Reads the rec with the given id through the parent device.
 */

  public HDict readById(HRef id)
  {
    return getDevice().readById(id);
  }
  
  /**
   * isParentLegal allows only a BHaystackExports parent, so the cast holds once this is mounted.
   * With no parent it returns null.
   */
  public BHaystackExports getExports()
  {
    return (BHaystackExports)getParent();
  }
  
  /**
   * Collects every BHaystackExportHistoryMerger in the subtree below this export. Returns an empty
   * array when there are none.
   */
  public BHaystackExportHistoryMerger[] getMergers()
  {
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    
    ArrayList ret = new ArrayList();
    while(cur.next(BHaystackExportHistoryMerger.class)) ret.add(cur.get());
    
    BHaystackExportHistoryMerger[] ary = new BHaystackExportHistoryMerger[ret.size()];
    return (BHaystackExportHistoryMerger[])ret.toArray(ary);
  }

  /**
   * Restricts placement to a BHaystackExports container, which getExports() relies on.
   */
  public boolean isParentLegal(BComponent parent)
  {
    return parent instanceof BHaystackExports;
  }
  
  /**
   * Static, so every export instance shares this one object.
   */
  public static Object syncObj = new Object();
  private static final String NO_TAGS = "No_Tags";
  private Logger log;
  
  /**
   * Maps unit names that differ from their Haystack form, for example "kW-hr" to "kWh". Units not
   * in the map have no entry.
   */
  private static final HashMap<String, String> unitMap = unitMap();
  private static HashMap<String, String> unitMap()
  {
    HashMap<String, String> map = new HashMap<String, String>();
    
    // units that do not map directly to Haystack units
    map.put("kW-hr", "kWh");
    
    return map;
  }
  
  /**
   * Protected so subclasses can read and set it.
   */
  protected boolean cancelExport = false;
  private BHaystackDevice dev;
  private ExportDebugMode debug = new ExportDebugMode(this);
}
