package com.galvito.haystack.alarm.folio;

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
 * Poll status for a single BHaystackSparkRule, updated only by the rule's performPoll.
 */
public class BHaystackSparkRuleHealth
  extends BComponent {
  public boolean isParentLegal(BComponent parent) {
    return (parent instanceof BHaystackSparkRule);
  }

  /**
   * The failure time is stamped before the cause is set. An exception with no message is recorded
   * by its class name.
   */
  public void pollFail(Exception e) {
    setLastPollFailure(BAbsTime.now());
    String msg = e.getMessage();
    if (msg == null) {
      msg = e.getClass().getSimpleName();
    }
    setLastFailureCause(msg);
  }

  /**
   * Only the success time changes; lastPollFailure and lastFailureCause keep their previous
   * values, so compare timestamps to tell which happened last.
   */
  public void pollSuccess() {
    setLastPollSuccess(BAbsTime.now());
  }

  private static BIcon icon = BIcon.make("module://icons/x16/monitor.png");
  @Override
  public BIcon getIcon() {
    return icon;
  }

  //region Property "polling"

  /**
   * Slot for the {@code polling} property.
   *
   * @see #getPolling
   * @see #setPolling
   */
  public static final Property polling = newProperty(Flags.READONLY | Flags.TRANSIENT,false,null);

  /**
   * Get the {@code polling} property.
   *
   * @see #polling
   */
  public boolean getPolling() {
    return getBoolean(polling);
  }

  /**
   * Set the {@code polling} property.
   *
   * @see #polling
   */
  public void setPolling(boolean v) {
    // The flag is transient, so it is not saved with the station. performPoll sets it true for the
    // length of a poll and clears it in a finally block.
    setBoolean(polling,v,null);
  }

  //endregion Property "polling"

  //region Property "sparksReceived"

  /**
   * Slot for the {@code sparksReceived} property.
   *
   * @see #getSparksReceived
   * @see #setSparksReceived
   */
  public static final Property sparksReceived = newProperty(Flags.READONLY,0,null);

  /**
   * Get the {@code sparksReceived} property.
   *
   * @see #sparksReceived
   */
  public int getSparksReceived() {
    return getInt(sparksReceived);
  }

  /**
   * Set the {@code sparksReceived} property.
   *
   * @see #sparksReceived
   */
  public void setSparksReceived(int v) {
    // Overwritten on every successful poll with that poll's count, not a running total; a failed
    // poll leaves the previous value.
    setInt(sparksReceived,v,null);
  }

  //endregion Property "sparksReceived"

  //region Property "pollTime"

  /**
   * Slot for the {@code pollTime} property.
   *
   * @see #getPollTime
   * @see #setPollTime
   */
  public static final Property pollTime = newProperty(Flags.READONLY,BRelTime.make(0L),BFacets.make("showMilliseconds",true));

  /**
   * Get the {@code pollTime} property.
   *
   * @see #pollTime
   */
  public BRelTime getPollTime() {
    // Holds only the duration of the spark-history query from the last successful poll.
    return (BRelTime)get(pollTime);
  }

  /**
   * Set the {@code pollTime} property.
   *
   * @see #pollTime
   */
  public void setPollTime(BRelTime v) {
    set(pollTime,v,null);
  }

  //endregion Property "pollTime"

  //region Property "lastPollSuccess"

  /**
   * Slot for the {@code lastPollSuccess} property.
   *
   * @see #getLastPollSuccess
   * @see #setLastPollSuccess
   */
  public static final Property lastPollSuccess = newProperty(Flags.READONLY,BAbsTime.NULL,BFacets.make("showMilliseconds",true));

  /**
   * Get the {@code lastPollSuccess} property.
   *
   * @see #lastPollSuccess
   */
  public BAbsTime getLastPollSuccess() {
    return (BAbsTime)get(lastPollSuccess);
  }

  /**
   * Set the {@code lastPollSuccess} property.
   *
   * @see #lastPollSuccess
   */
  public void setLastPollSuccess(BAbsTime v) {
    set(lastPollSuccess,v,null);
  }

  //endregion Property "lastPollSuccess"

  //region Property "lastPollFailure"

  /**
   * Slot for the {@code lastPollFailure} property.
   *
   * @see #getLastPollFailure
   * @see #setLastPollFailure
   */
  public static final Property lastPollFailure = newProperty(Flags.READONLY,BAbsTime.NULL,BFacets.make("showMilliseconds",true));

  /**
   * Get the {@code lastPollFailure} property.
   *
   * @see #lastPollFailure
   */
  public BAbsTime getLastPollFailure() {
    return (BAbsTime)get(lastPollFailure);
  }

  /**
   * Set the {@code lastPollFailure} property.
   *
   * @see #lastPollFailure
   */
  public void setLastPollFailure(BAbsTime v) {
    set(lastPollFailure,v,null);
  }

  //endregion Property "lastPollFailure"

  //region Property "lastFailureCause"

  /**
   * Slot for the {@code lastFailureCause} property.
   *
   * @see #getLastFailureCause
   * @see #setLastFailureCause
   */
  public static final Property lastFailureCause = newProperty(Flags.READONLY,"",null);

  /**
   * Get the {@code lastFailureCause} property.
   *
   * @see #lastFailureCause
   */
  public String getLastFailureCause() {
    return getString(lastFailureCause);
  }

  /**
   * Set the {@code lastFailureCause} property.
   *
   * @see #lastFailureCause
   */
  public void setLastFailureCause(String v) {
    setString(lastFailureCause,v,null);
  }

  //endregion Property "lastFailureCause"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHaystackSparkRuleHealth.class);

}
