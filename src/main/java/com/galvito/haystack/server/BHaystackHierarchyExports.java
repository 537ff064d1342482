package com.galvito.haystack.server;

import com.galvito.haystack.util.BHaystackExportThreadPool;

import java.util.Arrays;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMarker;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Keeps the global exclusion tags as marker facets, alongside the export thread pool. It may only
 * be placed under a BHaystackExportTable.
 */
public class BHaystackHierarchyExports extends BComponent {
    /*-
    class BHaystackHierarchyExports
    {
      properties
      {
        globalExclusionTags: BFacets
            default { BFacets.DEFAULT }

        threadPool: BHaystackExportThreadPool
             default{}
      }
      actions
      {
         addExclusionTag(val : BString) default{[val: BString ""]}
         removeExclusionTag(toRemove : BDynamicEnum) default{ [toRemove : BDynamicEnum 0] }
      }
    }
    -*/

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "globalExclusionTags"

  /**
   * Slot for the {@code globalExclusionTags} property.
   * @see #getGlobalExclusionTags
   * @see #setGlobalExclusionTags
   */
  public static final Property globalExclusionTags = newProperty(0, BFacets.DEFAULT, null);
  
  /**
   * Get the {@code globalExclusionTags} property.
   * @see #globalExclusionTags
   */
  public BFacets getGlobalExclusionTags() { return (BFacets)get(globalExclusionTags); }
  
  /**
   * Set the {@code globalExclusionTags} property.
   * @see #globalExclusionTags
   */
  public void setGlobalExclusionTags(BFacets v) { set(globalExclusionTags, v, null); }
  
  //endregion Property "globalExclusionTags"

  //region Property "threadPool"

  /**
   * Slot for the {@code threadPool} property.
   * @see #getThreadPool
   * @see #setThreadPool
   */
  public static final Property threadPool = newProperty(0, new BHaystackExportThreadPool(), null);
  
  /**
   * Get the {@code threadPool} property.
   * @see #threadPool
   */
  public BHaystackExportThreadPool getThreadPool() { return (BHaystackExportThreadPool)get(threadPool); }
  
  /**
   * Set the {@code threadPool} property.
   * @see #threadPool
   */
  public void setThreadPool(BHaystackExportThreadPool v) { set(threadPool, v, null); }
  
  //endregion Property "threadPool"

  //region Action "addExclusionTag"

  /**
   * Slot for the {@code addExclusionTag} action.
   * @see #addExclusionTag(BString)
   * @see #doAddExclusionTag(BString val)
   */
  public static final Action addExclusionTag = newAction(0, BString.make(""), null);
  
  /**
   * Invoke the {@code addExclusionTag} action.
   * @see #addExclusionTag
   */
  public void addExclusionTag(BString val) {  invoke(addExclusionTag, val, null); }
  
  //endregion Action "addExclusionTag"

  //region Action "removeExclusionTag"

  /**
   * Slot for the {@code removeExclusionTag} action.
   * @see #removeExclusionTag(BEnum)
   * @see #doRemoveExclusionTag(BEnum toRemove)
   */
  public static final Action removeExclusionTag = newAction(0, BDynamicEnum.make(0), null);
  
  /**
   * Invoke the {@code removeExclusionTag} action.
   * @see #removeExclusionTag
   */
  public void removeExclusionTag(BEnum toRemove) {  invoke(removeExclusionTag, toRemove, null); }

  //endregion Action "removeExclusionTag"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackHierarchyExports.class);
//endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final String NO_TAGS = "No_Tags";

    public void doAddExclusionTag(BString val) {
        // The raw text is escaped with SlotPath.escape so that characters not allowed in slot
        // names still give a valid facet key.
        String tag = SlotPath.escape(val.getString());
        BFacets add = BFacets.make(tag, BMarker.MARKER);
        // The merge keeps one entry per key, so adding a tag that already exists leaves a single
        // marker.
        BFacets updatedFacets = BFacets.make(this.getGlobalExclusionTags(), add);
        // BFacets cannot be changed in place, so a new instance is built and set, which fires the
        // property change.
        this.setGlobalExclusionTags(updatedFacets);
    }

    public void doRemoveExclusionTag(BEnum toRemove) {
        // The enum tag is used directly as the facet key. This works because
        // getActionParameterDefault builds the range from those same keys.
        String key = toRemove.getTag();
        BFacets updatedFacets = BFacets.makeRemove(this.getGlobalExclusionTags(), key);
        this.setGlobalExclusionTags(updatedFacets);
    }

    @Override
    public BValue getActionParameterDefault(Action action) {
        // Only removeExclusionTag gets a computed default, and every other action keeps the
        // inherited one.
        if (action != removeExclusionTag) return super.getActionParameterDefault(action);
        // Loads the slots first so that the facets read below are current.
        loadSlots();

        String[] tags = null;
        String[] keys = this.getGlobalExclusionTags().list();

        //Iterate through all of our tags and filter out the Markers from Name Values
        int len = keys.length;
        // With no tags, the picker gets a single "No_Tags" entry so the range is never built from
        // an empty list.
        if (len == 0) {
            tags = new String[]{NO_TAGS };
        }
        else {
            tags = new String[len];
            int n = 0;
            for (int i = 0; i < len; ++i){
                BObject obj = this.getGlobalExclusionTags().get(keys[i]);
                // Only marker-valued facets are offered as removable tags.
                if (obj instanceof BMarker) {
                    tags[n++] = keys[i];
                }
            }
            tags = (n == 0) ? new String[]{NO_TAGS } : Arrays.copyOf(tags, n);
        }

        BEnumRange r = BEnumRange.make(tags);
        // Ordinal 0 preselects the first listed tag.
        return BDynamicEnum.make(0, r);
    }

    public boolean isParentLegal(BComponent parent) {
        // It may only be placed under a BHaystackExportTable.
        return (parent instanceof BHaystackExportTable);
    }

}
