package com.galvito.haystack.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Options controlling how histories are filtered.
 *
 */
public class BHistoryFilterOptions
  extends BComponent
{

  //////////////////////////////////////////////////////////////////////////
  // Property "merge"
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code merge} property.
   */
  public static final Property merge = newProperty(0, false, null);
  
  /**
   * Get the {@code merge} property.
   */
  public boolean getMerge() { return getBoolean(merge); }
  
  /**
   * Set the {@code merge} property.
   */
  public void setMerge(boolean v) { setBoolean(merge, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "includeDeleted"
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code includeDeleted} property.
   */
  public static final Property includeDeleted = newProperty(0, false, null);
  
  /**
   * Get the {@code includeDeleted} property.
   */
  public boolean getIncludeDeleted() { return getBoolean(includeDeleted); }
  
  /**
   * Set the {@code includeDeleted} property.
   */
  public void setIncludeDeleted(boolean v) { setBoolean(includeDeleted, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "primaryHistory"
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code primaryHistory} property.
   */
  public static final Property primaryHistory = newProperty(0, BDynamicEnum.make(0, BEnumRange.make(new String[]{"local","remote"})), null);
  
  /**
   * Get the {@code primaryHistory} property.
   */
  public BEnum getPrimaryHistory() { return (BEnum)get(primaryHistory); }
  
  /**
   * Set the {@code primaryHistory} property.
   */
  public void setPrimaryHistory(BEnum v) { set(primaryHistory, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "algorithm"
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code algorithm} property.
   */
  public static final Property algorithm = newProperty(0, BDynamicEnum.make(0, BEnumRange.make(new String[]{"all","mostRecent"})), null);
  
  /**
   * Get the {@code algorithm} property.
   */
  public BEnum getAlgorithm() { return (BEnum)get(algorithm); }
  
  /**
   * Set the {@code algorithm} property.
   */
  public void setAlgorithm(BEnum v) { set(algorithm, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "timeRangeFilter"
  //////////////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code timeRangeFilter} property.
   */
  public static final Property timeRangeFilter = newProperty(0, new BHistoryTimeRangeFilterOptions(), null);
  
  /**
   * Get the {@code timeRangeFilter} property.
   */
  public BHistoryTimeRangeFilterOptions getTimeRangeFilter() { return (BHistoryTimeRangeFilterOptions)get(timeRangeFilter); }
  
  /**
   * Set the {@code timeRangeFilter} property.
   */
  public void setTimeRangeFilter(BHistoryTimeRangeFilterOptions v) { set(timeRangeFilter, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * Type registered with the Baja type system and returned by getType. Defaults: merge and
   * includeDeleted are false, primaryHistory is ordinal 0 ("local" of local, remote), algorithm is
   * ordinal 0 ("all" of all, mostRecent), and timeRangeFilter is a nested
   * BHistoryTimeRangeFilterOptions child. The two enums are dynamic, so an ordinal is just a
   * position in its string array. Reordering or inserting tags changes which tag an existing
   * ordinal names, and code comparing ordinals would then read a different choice.
   */
  public static final Type TYPE = Sys.loadType(BHistoryFilterOptions.class);

}
