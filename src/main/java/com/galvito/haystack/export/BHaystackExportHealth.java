package com.galvito.haystack.export;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Health object for general exports.
 */
public class BHaystackExportHealth
    extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "exporting"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code exporting} property.
   * @see #getExporting
   * @see #setExporting
   */
  public static final Property exporting = newProperty(Flags.READONLY | Flags.TRANSIENT, false, null);
  
  /**
   * Get the {@code exporting} property.
   * @see #exporting
   */
  public boolean getExporting() { return getBoolean(exporting); }
  
  /**
   * Set the {@code exporting} property.
   * @see #exporting
   */
  public void setExporting(boolean v) { setBoolean(exporting, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "lastExportStart"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastExportStart} property.
   * @see #getLastExportStart
   * @see #setLastExportStart
   */
  public static final Property lastExportStart = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  
  /**
   * Get the {@code lastExportStart} property.
   * @see #lastExportStart
   */
  public BAbsTime getLastExportStart() { return (BAbsTime)get(lastExportStart); }
  
  /**
   * Set the {@code lastExportStart} property.
   * @see #lastExportStart
   */
  public void setLastExportStart(BAbsTime v) { set(lastExportStart, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "lastExportSuccess"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastExportSuccess} property.
   * @see #getLastExportSuccess
   * @see #setLastExportSuccess
   */
  public static final Property lastExportSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  
  /**
   * Get the {@code lastExportSuccess} property.
   * @see #lastExportSuccess
   */
  public BAbsTime getLastExportSuccess() { return (BAbsTime)get(lastExportSuccess); }
  
  /**
   * Set the {@code lastExportSuccess} property.
   * @see #lastExportSuccess
   */
  public void setLastExportSuccess(BAbsTime v) { set(lastExportSuccess, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "lastExportTime"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastExportTime} property.
   * @see #getLastExportTime
   * @see #setLastExportTime
   */
  public static final Property lastExportTime = newProperty(Flags.READONLY, BRelTime.make(0L), null);
  
  /**
   * Get the {@code lastExportTime} property.
   * @see #lastExportTime
   */
  public BRelTime getLastExportTime() { return (BRelTime)get(lastExportTime); }
  
  /**
   * Set the {@code lastExportTime} property.
   * @see #lastExportTime
   */
  public void setLastExportTime(BRelTime v) { set(lastExportTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "lastExportFailTime"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastExportFailTime} property.
   * @see #getLastExportFailTime
   * @see #setLastExportFailTime
   */
  public static final Property lastExportFailTime = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", true));
  
  /**
   * Get the {@code lastExportFailTime} property.
   * @see #lastExportFailTime
   */
  public BAbsTime getLastExportFailTime() { return (BAbsTime)get(lastExportFailTime); }
  
  /**
   * Set the {@code lastExportFailTime} property.
   * @see #lastExportFailTime
   */
  public void setLastExportFailTime(BAbsTime v) { set(lastExportFailTime, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "lastExportFailCause"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code lastExportFailCause} property.
   * @see #getLastExportFailCause
   * @see #setLastExportFailCause
   */
  public static final Property lastExportFailCause = newProperty(Flags.READONLY, "", null);
  
  /**
   * Get the {@code lastExportFailCause} property.
   * @see #lastExportFailCause
   */
  public String getLastExportFailCause() { return getString(lastExportFailCause); }
  
  /**
   * Set the {@code lastExportFailCause} property.
   * @see #lastExportFailCause
   */
  public void setLastExportFailCause(String v) { setString(lastExportFailCause, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackExportHealth.class);
  
  /**
   * Precondition: lastExportStart must already be set for the current run, because the duration is
   * measured from it.
   */
  public void exportOk()
  {
    // Set before the delta below, which reads it back. For example, a start of 10:00:00 and a
    // success of 10:00:42 record 42 seconds.
    setLastExportSuccess(BAbsTime.now());
    setLastExportTime(getLastExportStart().delta(getLastExportSuccess()));
  }
  
  /**
   * Records only the failure time and cause. lastExportSuccess and lastExportTime keep their
   * values from the last successful run.
   */
  public void exportFail(Exception e)
  {
    setLastExportFailTime(BAbsTime.now());
    String msg = e.getMessage();
    // A null message is stored as the exception's class name, e.g. "NullPointerException".
    if (msg == null) msg = e.getClass().getSimpleName();
    setLastExportFailCause(msg);
    // The stack trace goes to standard error, not to the export's logger.
    e.printStackTrace();
  }

  private static BIcon icon = BIcon.make("module://icons/x16/monitor.png");
  @Override
  public BIcon getIcon() { return icon; }

}
