package com.galvito.haystack.alarm.folio;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.message.SparkRuleDiscoveryMessage;
import com.galvito.haystack.util.BHaystackDiscoveryJob;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Discover spark rules for the specified target
 */
public class BHaystackSparkRuleDiscoveryJob
  extends BHaystackDiscoveryJob {
  /**
   * Both fields stay null when the job is built with the no-argument constructor.
   */
  private BComponent container;
  private BHaystackDevice device;

  public BHaystackSparkRuleDiscoveryJob() {
  }

  public BHaystackSparkRuleDiscoveryJob(BHaystackDevice device, BComponent container) {
    // Progress and failure state are tracked against the device's network.
    super(device.getHaystackNetwork());
    this.device = device;
    this.container = container;
  }

  /**
   * This only checks the connection and queues the work. Discovery itself runs inside
   * SparkRuleDiscoveryMessage, which receives this job and the target container. Any Throwable,
   * including a null device, marks the job failed instead of escaping.
   */
  @Override
  public void doDiscover() {
    try {
      if (!device.getHaystackNetwork().getState().isConnected())
        throw new IllegalStateException("Network is not attached");
      progress(5);
      device.getHaystackNetwork().enqueue(
              new SparkRuleDiscoveryMessage(device, container, this));
    }
    catch (Throwable t) {
      failed(t);
    }
  }

  //region Action "discover"

  /**
   * Slot for the {@code discover} action.
   *
   * @see #discover()
   */
  public static final Action discover = newAction(Flags.ASYNC,null);

  /**
   * Invoke the {@code discover} action.
   *
   * @see #discover
   */
  @Override
  public void discover() {
    invoke(discover,null,null);
  }

  //endregion Action "discover"

  //region Action "getResults"

  /**
   * Slot for the {@code getResults} action.
   *
   * @see #getResults()
   */
  public static final Action getResults = newAction(Flags.HIDDEN,null);

  /**
   * Invoke the {@code getResults} action.
   *
   * @see #getResults
   */
  @Override
  public BComponent getResults() {
    return (BComponent)invoke(getResults,null,null);
  }

  //endregion Action "getResults"

  //region Type

  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BHaystackSparkRuleDiscoveryJob.class);

}
