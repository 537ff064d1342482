package com.galvito.haystack.site;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.message.SiteDiscoveryMessage;
import com.galvito.haystack.util.BHaystackDiscoveryJob;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Perform discovery operations on a haystack site
 *
 */
public class BHaystackSiteDiscoveryJob
        extends BHaystackDiscoveryJob {
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Action "discover"

    /**
     * Slot for the {@code discover} action.
     * @see #discover()
     * @see #doDiscover()
     */
    public static final Action discover = newAction(Flags.ASYNC, null);

    /**
     * Invoke the {@code discover} action.
     * @see #discover
     */
    @Override
    public void discover() { invoke(discover, null, null); }

    //endregion Action "discover"

    //region Action "getResults"

    /**
     * Slot for the {@code getResults} action.
     * @see #getResults()
     */
    public static final Action getResults = newAction(Flags.HIDDEN, null);

    /**
     * Invoke the {@code getResults} action.
     * @see #getResults
     */
    @Override
    public BComponent getResults() { return (BComponent)invoke(getResults, null, null); }

    //endregion Action "getResults"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackSiteDiscoveryJob.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    private BComponent container;
  private BHaystackDevice device;

  /**
   * No-argument constructor for the type system. On such an instance device is null, so doDiscover
   * ends in failed().
   */
  public BHaystackSiteDiscoveryJob() {

  }

  /**
   * The job is bound to the device's network. The container is passed on to the discovery message.
   */
  public BHaystackSiteDiscoveryJob(BHaystackDevice device, BComponent container) {
    super(device.getHaystackNetwork());
    this.device = device;
    this.container = container;
  }

  @Override
  public void doDiscover() {
    try {
      // Work is only enqueued while the network is connected. Otherwise the exception below marks
      // the job failed.
      if (this.device.getHaystackNetwork().getState().isConnected()) {
        // Progress is set to 5 once the request is queued. The message gets this job so it can
        // carry the work on.
        this.progress(5);
        this.device.getHaystackNetwork().enqueue(new SiteDiscoveryMessage(this.device, this.container, this));
      } else {
        throw new IllegalStateException("Network is not attached");
      }
    } catch (Throwable t) {
      // Catches every Throwable so that any error becomes a failed job instead of escaping the
      // async action.
      this.failed(t);
    }
  }
}
