/*
 * Groups the Haystack exports under one Haystack device and holds a global set of exclusion tags,
 * stored as facets with one marker value per tag name, along with a thread pool component. The add
 * and remove actions rebuild the facets and write them back through the setter. The remove
 * action's parameter is an enum whose choices are built from the current marker keys, so a user
 * can only pick a tag that already exists.
 */
package com.galvito.haystack.export;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.util.BHaystackExportThreadPool;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Arrays;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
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

  public class BHaystackExports
    extends BComponent
  {
    /* <editor-fold defaultstate="collapsed" desc="@NiagaraProperty generated accessors"> */
    //region Property "globalExclusionTags"

public static final Property globalExclusionTags = newProperty(0, BFacets.DEFAULT, null);
public BFacets getGlobalExclusionTags() { return (BFacets)get(globalExclusionTags); }
public void setGlobalExclusionTags(BFacets v) { set(globalExclusionTags, v, null); }

//endregion Property "globalExclusionTags"

  //region Property "threadPool"
  
  public static final Property threadPool = BComplex.newProperty(0, new BHaystackExportThreadPool(), null);
  public BHaystackExportThreadPool getThreadPool() { return (BHaystackExportThreadPool)get(threadPool); }
  public void setThreadPool(BHaystackExportThreadPool v) { set(threadPool, v, null); }
  
  //endregion Property "threadPool"
  
  //region Action "addExclusionTag"

public static final Action addExclusionTag = newAction(0, BString.make(""), null);
public void addExclusionTag(BString arg) { invoke(addExclusionTag, arg, null); }

//endregion Action "addExclusionTag"

  //region Action "removeExclusionTag"

public static final Action removeExclusionTag = newAction(0, BDynamicEnum.make(0), null);
public void removeExclusionTag(BEnum arg) { invoke(removeExclusionTag, arg, null); }

//endregion Action "removeExclusionTag"

  //region Type

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BHaystackExports.class);

//endregion Type

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Private Methods "> */

  public void doAddExclusionTag(BString addTag) {
    //Take new entry, convert to the encoding as a slot name, and add
    String tagEncoding = SlotPath.escape(addTag.getString());
    // The escaped text becomes the facet key with a marker value. Adding a name that is already
    // present still leaves one marker under that key.
    BFacets facetsAdd = BFacets.make(tagEncoding, BMarker.MARKER);
    BFacets tags = BFacets.make(getGlobalExclusionTags(), facetsAdd);
    setGlobalExclusionTags(tags);
  }
  
  public void doRemoveExclusionTag(BEnum tagsEnum) {
    // The enum normally comes from getActionParameterDefault, so its tag is either a current key
    // or the No_Tags placeholder.
    String tagKey = tagsEnum.getTag();
    BFacets tags = BFacets.makeRemove(getGlobalExclusionTags(), tagKey);
    setGlobalExclusionTags(tags);
  }

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Component methods "> */

  public boolean isParentLegal(BComponent parent) {
    // Restricting the parent to a Haystack device is what allows getDevice to cast its parent
    // directly.
    return parent instanceof BHaystackDevice;
  }
  
  public BHaystackDevice getDevice() {
    // When the component has no parent, this returns null.
    return (BHaystackDevice)getParent();
  }
  
  public BHaystackExport[] getExports() {
    // Collects every export the cursor visits beneath this component, in visiting order, into a
    // typed array; with no exports it returns an empty array.
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    ArrayList ret = new ArrayList();
    while (cur.next(BHaystackExport.class)) {
      ret.add(cur.get());
    }
    BHaystackExport[] ary = new BHaystackExport[ret.size()];
    return (BHaystackExport[])ret.toArray(ary);
  }
  
  public BValue getActionParameterDefault(Action a) {
    if (a == removeExclusionTag) {
      // Slots are loaded first so that the facets property is read with its current contents.
      loadSlots();
      
      //load up slots as strings if present
      String[] tags = null;
      String[] keys = getGlobalExclusionTags().list();
      int len = keys.length;
      if (len == 0) {
        tags = new String[] {NO_TAGS};
      } else {
        tags = new String[len];
        int n = 0;
        // Only keys whose value is a marker are offered as choices. For keys a (marker) and b
        // (string), n ends at 1 and the array is trimmed to [a].
        for(int i=0; i<len; ++i) {
          BObject obj =  getGlobalExclusionTags().get(keys[i]);
          if (obj instanceof BMarker) 
            tags[n++] = keys[i];
        }
        // When no key holds a marker, the placeholder is used instead, because an enum range needs
        // at least one tag.
        tags = (n == 0) ? new String[] {NO_TAGS} : Arrays.copyOf(tags, n);
      }
      
      //create dynamic enum parameter default
      BEnumRange r = BEnumRange.make(tags);
      // Ordinal 0 preselects the first listed tag in the action dialog.
      return BDynamicEnum.make(0, r);
    }
    else {
      // Every other action keeps the inherited default parameter.
      return super.getActionParameterDefault(a);
    }
  }


  /* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Fields "> */

  private static final String NO_TAGS = "No_Tags";

/* </editor-fold> */
}
