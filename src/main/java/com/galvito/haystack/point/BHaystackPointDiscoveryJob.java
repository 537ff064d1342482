package com.galvito.haystack.point;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.message.PointDiscoveryMessage;
import com.galvito.haystack.util.BHaystackDiscoveryJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Discovers the site / equip / point tree of a device for its points extension or a point folder
 * (the container). The work runs as a PointDiscoveryMessage on the network's queue.
 */
public class BHaystackPointDiscoveryJob
        extends BHaystackDiscoveryJob {

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackPointDiscoveryJob.class);

  //endregion Type

  private BComponent container;
  private BHaystackDevice device;

  /**
   * No-argument constructor for the type system. Such a job has no device, so doDiscover ends in
   * failed().
   */
  public BHaystackPointDiscoveryJob() {
  }

  public BHaystackPointDiscoveryJob(BHaystackDevice device, BComponent container) {
    super(device.getHaystackNetwork());
    this.device = device;
    this.container = container;
  }

  @Override
  public void doDiscover() {
    try {
      if (!device.getHaystackNetwork().getState().isConnected())
        throw new IllegalStateException("Network is not attached");
      progress(5);
      device.getHaystackNetwork().enqueue(new PointDiscoveryMessage(device, container, this));
    } catch (Throwable t) {
      failed(t);
    }
  }
}
