package com.galvito.haystack.point;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The points extension of a BHaystackDevice. It holds the proxy points and point folders of the
 * device and starts point discovery for the point manager.
 */
public class BHaystackPointDeviceExt extends BPointDeviceExt {

  //region Action "submitDiscoveryJob"

  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);

  public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }

  //endregion Action "submitDiscoveryJob"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackPointDeviceExt.class);

  //endregion Type

  public BHaystackPointDeviceExt() { }

  public BOrd doSubmitDiscoveryJob(Context cx) {
    return new BHaystackPointDiscoveryJob(getHaystackDevice(), this).submit(cx);
  }

  /** Builds the job's result tree from the device. */
  public void performDiscover(BHaystackPointDiscoveryJob job) {
    getHaystackDevice().performDiscover(job);
  }

  public BHaystackDevice getHaystackDevice() { return (BHaystackDevice)getDevice(); }

  public boolean isParentLegal(BComponent parent) { return parent instanceof BHaystackDevice; }

  @Override
  public Type getDeviceType() { return BHaystackDevice.TYPE; }

  @Override
  public Type getPointFolderType() { return BHaystackPointFolder.TYPE; }

  @Override
  public Type getProxyExtType() { return BHaystackProxyExt.TYPE; }
}
