package com.galvito.haystack.history;

import com.galvito.haystack.enums.BHistoryTimeRangeEnum;
import com.galvito.haystack.enums.BHistoryTimeRangeFilterEnum;

import java.time.OffsetDateTime;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Options for restricting histories to a time range.
 *
 */
public class BHistoryTimeRangeFilterOptions extends BComponent
  
{

  //////////////////////////////////////////////////////////////////////////
  // Property "enabled"
  //////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code enabled} property.
   */
  public static final Property enabled = newProperty(0, false, null);

  /**
   * Get the {@code enabled} property.
   */
  public boolean getEnabled() { return getBoolean(enabled); }

  /**
   * Set the {@code enabled} property.
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "timeRangeFilter"
  //////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code timeRangeFilter} property.
   */
  public static final Property timeRangeFilter = newProperty(0, BHistoryTimeRangeFilterEnum.make(0), null);

  /**
   * Get the {@code timeRangeFilter} property.
   */
  public BHistoryTimeRangeFilterEnum getTimeRangeFilter() { return (BHistoryTimeRangeFilterEnum)get(timeRangeFilter); }

  /**
   * Set the {@code timeRangeFilter} property.
   */
  public void setTimeRangeFilter(BHistoryTimeRangeFilterEnum v) { set(timeRangeFilter, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "timeRange"
  //////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code timeRange} property.
   */
  public static final Property timeRange = newProperty(0, BHistoryTimeRangeEnum.make(0), null);

  /**
   * Get the {@code timeRange} property.
   */
  public BHistoryTimeRangeEnum getTimeRange() { return (BHistoryTimeRangeEnum )get(timeRange); }

  /**
   * Set the {@code timeRange} property.
   */
  public void setTimeRange(BHistoryTimeRangeEnum  v) { set(timeRange, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryTimeRangeFilterOptions.class);

  /**
   * Get the start and end of the configured time range; the end may be null.
   */
  public final BAbsTime[] getFilteredTimeRange(TimeZone timeZone) throws Exception
  {
    // The factory gets raw ordinals, so its mapping must follow the tag order of
    // BHistoryTimeRangeEnum and BHistoryTimeRangeFilterEnum.
    OffsetDateTime[] range = filterFactory.makeFilteredTimeRange(getTimeRange().getOrdinal(),
        getTimeRangeFilter().getOrdinal(), timeZone);
    // Index 0 is the start and index 1 the end. A null in either slot stays null instead of
    // failing.
    return new BAbsTime[]{toAbsTime(range[0]), toAbsTime(range[1])};
  }

  private static BAbsTime toAbsTime(OffsetDateTime odt)
  {
    if (odt == null) return null;
    // Only the instant survives and the offset is dropped. For example, 10:00+02:00 and 08:00Z
    // give the same millis.
    return BAbsTime.make(odt.toInstant().toEpochMilli());
  }

  /**
   * One factory is shared by every instance.
   */
  private static TimeRangeFilterFactory filterFactory = new TimeRangeFilterFactory();

  public final Logger getLogger()
  {
    // Built lazily on first use without locking. Racing first calls each ask Logger.getLogger for
    // the same name, such as the module name plus "." plus the type, and so get the same logger.
    if (log == null)
      log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType());
    return log;
  }

  private Logger log;
}
