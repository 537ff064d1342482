package com.galvito.haystack.server;

import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.device.ops.BHaystackDeviceOps;
import com.galvito.haystack.subscription.BHaystackWatches;

import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebServlet;
import javax.baja.web.WebOp;

/**
 * Host local haystack web servlet to browse haystack local device features in a station
 *
 */
public class BHaystackLocalDevice
  extends BWebServlet
  implements Runnable {
        /*-
    class BHaystackLocalDevice
      extends BWebServlet
    {
      properties
      {
        status: BStatus
            default { BStatus.down }
            flags { readonly, transient }
        servletName: String
            default { "haystack" }
        ops: BHaystackDeviceOps
            default { new BHaystackDeviceOps() }
        watches: BHaystackWatches
            default { new BHaystackWatches() }
      }
    }
    -*/
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "status"

    /**
     * Slot for the {@code status} property.
     * @see #getStatus
     * @see #setStatus
     */
    public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.down, null);

    /**
     * Get the {@code status} property.
     * @see #status
     */
    public BStatus getStatus() { return (BStatus)get(status); }

    /**
     * Set the {@code status} property.
     * @see #status
     */
    public void setStatus(BStatus v) { set(status, v, null); }

    //endregion Property "status"

    //region Property "servletName"

    /**
     * Slot for the {@code servletName} property.
     * @see #getServletName
     * @see #setServletName
     */
    public static final Property servletName = newProperty(0, "haystack", null);

    /**
     * Get the {@code servletName} property.
     * @see #servletName
     */
    public String getServletName() { return getString(servletName); }

    /**
     * Set the {@code servletName} property.
     * @see #servletName
     */
    public void setServletName(String v) { setString(servletName, v, null); }

    //endregion Property "servletName"

    //region Property "ops"

    /**
     * Slot for the {@code ops} property.
     * @see #getOps
     * @see #setOps
     */
    public static final Property ops = newProperty(0, new BHaystackDeviceOps(), null);

    /**
     * Get the {@code ops} property.
     * @see #ops
     */
    public BHaystackDeviceOps getOps() { return (BHaystackDeviceOps)get(ops); }

    /**
     * Set the {@code ops} property.
     * @see #ops
     */
    public void setOps(BHaystackDeviceOps v) { set(ops, v, null); }

    //endregion Property "ops"

    //region Property "watches"

    /**
     * Slot for the {@code watches} property.
     * @see #getWatches
     * @see #setWatches
     */
    public static final Property watches = newProperty(0, new BHaystackWatches(), null);

    /**
     * Get the {@code watches} property.
     * @see #watches
     */
    public BHaystackWatches getWatches() { return (BHaystackWatches)get(watches); }

    /**
     * Set the {@code watches} property.
     * @see #watches
     */
    public void setWatches(BHaystackWatches v) { set(watches, v, null); }

    //endregion Property "watches"

    //region Type

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackLocalDevice.class);

    //endregion Type

    /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void run() {
    // A second call to run on this instance returns at once while the loop is already active.
    if (active) {
      return;
    }

    // Set before the loop because the loop keeps going only while this flag stays true.
    active = true;

    try {
      this.deviceOk();

      while(this.active) {
        // Disabling either the network or this device ends the loop, marks the device disabled and
        // clears the watches.
        if (!this.getNetwork().getEnabled() || !this.getEnabled()) {
          this.active = false;
          this.setStatus(BStatus.disabled);
          this.getWatches().clear();
        }

        // Pool counts are refreshed on every pass, about once every 10 ms.
        this.getWatches().getThreadPool().updateCounts();

        try {
          // Interruptions are ignored, so only clearing active ends the loop.
          Thread.sleep(10L);
        } catch (Exception ignored) {
        }
      }
    } catch (Exception e) {
      // Any exception from the loop puts the device in fault with its message, and the finally
      // block still runs.
      this.deviceFault(e.getMessage());
      return;
    } finally {
      // Always cleared so that startThread can launch a new loop. The queue is only emptied when
      // this device itself is disabled, not when only the network is.
      this.active = false;
      if (!this.getEnabled()) {
        this.setStatus(BStatus.disabled);
        this.getWatches().getThreadPool().clearQueue();
        this.getWatches().getThreadPool().updateCounts();
      }

    }

  }

  public void doGet(WebOp op) throws Exception {
    // Requests are only handled while the loop is active, and otherwise nothing is written to the
    // op.
    if (this.active) {
      this.getOps().webOp(op);
    }
  }

  public void doPost(WebOp op) throws Exception {
    if (this.active) {
      this.getOps().webOp(op);
    }
  }

  /**
   * The loop starts at steady state only when the device is enabled.
   */
  public void atSteadyState() throws Exception {
    if (this.getEnabled()) {
      this.startThread();
    }

  }

  /**
   * Only changes to enabled are acted on, and only while the component is running.
   */
  public void changed(Property prop, Context context) {
    if (this.isRunning()) {
      if (prop == enabled) {
        if (this.getEnabled()) {
          this.startThread();
        } else {
          this.active = false;
          if (this.thread != null) {
            this.thread.interrupt();
          }
          this.setStatus(BStatus.disabled);
        }
      }
    }
  }

  public boolean isParentLegal(BComponent parent) {
    return parent instanceof BHaystackNetwork;
  }

  public final void startThread() {

    // A live thread means the loop is already running.
    if (this.thread != null && this.thread.isAlive() ) {
      return;
    }

    this.thread = new Thread(this);
    // Daemon, so this thread does not keep the VM alive.
    this.thread.setDaemon(true);
    // Cleared so that the guard at the top of run lets the new thread in.
    this.active = false;
    this.thread.start();
  }

  private void deviceFault(String msg) {
    this.setStatus(BStatus.fault);
    this.setFaultCause(msg);
  }

  private void deviceOk() {
    this.setStatus(BStatus.ok);
    this.setFaultCause("");
  }

  private volatile boolean active = false;
  private Thread thread;

  public BIcon getIcon() {
    return icon;
  }

  private static final BIcon icon = BIcon.std("deviceLocal.png");

  public BHaystackNetwork getNetwork() {
    // Caches the nearest BHaystackNetwork ancestor. If there is none, null is returned and the
    // search runs again on the next call.
    if (this.net == null) {
      for(BComplex p = this.getParent(); p != null; p = p.getParent()) {
        if (p instanceof BHaystackNetwork) {
          this.net = (BHaystackNetwork)p;
          break;
        }
      }
    }

    return this.net;
  }

  private BHaystackNetwork net;
}
