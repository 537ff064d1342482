package com.galvito.haystack.export;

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
 * Holds exclusion tags as marker-valued facets keyed by slot-escaped tag name, edited through the
 * addTag and removeTag actions.
 */
public class BHaystackExportTagExclusions
  extends BComponent
{
  /* <editor-fold defaultstate="collapsed" desc="@NiagaraProperty generated accessors"> */
  //region Property "tags"

public static final Property tags = newProperty(0, BFacets.DEFAULT, null);
public BFacets getTags() { return (BFacets)get(tags); }
public void setTags(BFacets v) { set(tags, v, null); }

//endregion Property "tags"

  //region Action "addTag"

public static final Action addTag = newAction(0, BString.make(""), null);
public void addTag(BString arg) { invoke(addTag, arg, null); }

//endregion Action "addTag"

  //region Action "removeTag"

public static final Action removeTag = newAction(0, BDynamicEnum.make(0), null);
public void removeTag(BEnum arg) { invoke(removeTag, arg, null); }

//endregion Action "removeTag"

  //region Type

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BHaystackExportTagExclusions.class);

//endregion Type

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Component Methods "> */

    public BValue getActionParameterDefault(Action a) {
    // The removeTag parameter is rebuilt on each request so its choices match the tags that exist
    // at that moment.
    if (a == removeTag) {
      // Slots are loaded before the tags are read.
      loadSlots();
      
      //load up slots as strings if present
      String[] tags = null;
      String[] keys = getTags().list();
      int len = keys.length;
      if (len == 0) {
        // A placeholder keeps the enum range from being empty when no tags exist.
        tags = new String[] {NO_TAGS};
      } else {
        tags = new String[len];
        int n = 0;
        for(int i=0; i<len; ++i) {
          BObject obj =  getTags().get(keys[i]);
          if (obj instanceof BMarker) 
            tags[n++] = keys[i];
        }
        tags = (n == 0) ? new String[] {NO_TAGS} : Arrays.copyOf(tags, n);
      }
      
      //create dynamic enum parameter default
      BEnumRange r = BEnumRange.make(tags);
      return BDynamicEnum.make(0, r);
    }
    else {
      return super.getActionParameterDefault(a);
    }
  }
  
/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Private Methods "> */

  public void doAddTag(BString addTag) {
    //Take new entry, convert to the encoding as a slot name, and add
    String tagEncoding = SlotPath.escape(addTag.getString());
    // The tag is stored under its slot-escaped name, e.g. "my tag" becomes "my$20tag", matching
    // the keys that removeTag offers.
    BFacets facetsAdd = BFacets.make(tagEncoding, BMarker.MARKER);
    // The new marker is merged into the existing facets. Adding a tag that is already present
    // still leaves a single entry.
    BFacets facets = BFacets.make(getTags(), facetsAdd);
    setTags(facets);
  }
  
  public void doRemoveTag(BEnum tagsEnum) {
    // The enum tag is the facet key itself, because the parameter range is built from the keys.
    String tagKey = tagsEnum.getTag();
    BFacets tags = BFacets.makeRemove(getTags(), tagKey);
    setTags(tags);
  }

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Fields "> */

  private static final String NO_TAGS = "No_Tags";

/* </editor-fold> */
}
