package com.galvito.haystack.site;

import com.galvito.haystack.enums.BHaystackRecTypeEnum;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One discovered record with its display name, id, tags as a single string and record type. The
 * string properties default to empty and recType defaults to unknown, so any value the discovery
 * does not set keeps that default.
 */
public class BHaystackSiteDiscoveryResult extends BComponent {

    /*-
    class BHaystackSiteDiscoveryResult
      extends BComponent
    {

      property displayName: String
      property id: String
      property tags: String

      property recType: BHaystackRecTypeEnum
        default{BHaystackRecTypeEnum.unknown}

    }
    -*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "displayName"

  /**
   * Slot for the {@code displayName} property.
   * @see #getDisplayName
   * @see #setDisplayName
   */
  public static final Property displayName = newProperty(0, "", null);

  /**
   * Get the {@code displayName} property.
   * @see #displayName
   */
  public String getDisplayName() { return getString(displayName); }

  /**
   * Set the {@code displayName} property.
   * @see #displayName
   */
  public void setDisplayName(String v) { setString(displayName, v, null); }

  //endregion Property "displayName"

  //region Property "id"

  /**
   * Slot for the {@code id} property.
   * @see #getId
   * @see #setId
   */
  public static final Property id = newProperty(0, "", null);

  /**
   * Get the {@code id} property.
   * @see #id
   */
  public String getId() { return getString(id); }

  /**
   * Set the {@code id} property.
   * @see #id
   */
  public void setId(String v) { setString(id, v, null); }

  //endregion Property "id"

  //region Property "tags"

  /**
   * Slot for the {@code tags} property.
   * @see #getTags
   * @see #setTags
   */
  public static final Property tags = newProperty(0, "", null);

  /**
   * Get the {@code tags} property.
   * @see #tags
   */
  public String getTags() { return getString(tags); }

  /**
   * Set the {@code tags} property.
   * @see #tags
   */
  public void setTags(String v) { setString(tags, v, null); }

  //endregion Property "tags"

  //region Property "recType"

  /**
   * Slot for the {@code recType} property.
   * @see #getRecType
   * @see #setRecType
   */
  public static final Property recType = newProperty(0, BHaystackRecTypeEnum.unknown, null);

  /**
   * Get the {@code recType} property.
   * @see #recType
   */
  public BHaystackRecTypeEnum getRecType() { return (BHaystackRecTypeEnum)get(recType); }

  /**
   * Set the {@code recType} property.
   * @see #recType
   */
  public void setRecType(BHaystackRecTypeEnum v) { set(recType, v, null); }

  //endregion Property "recType"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackSiteDiscoveryResult.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


}
