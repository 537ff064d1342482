package com.galvito.haystack.point;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.driver.point.BPointFolder;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A folder of Haystack proxy points. Discovery started on a folder reads the same tree from the
 * device as the points extension does.
 */
public class BHaystackPointFolder extends BPointFolder {

  //region Action "submitDiscoveryJob"

  public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);

  public BOrd submitDiscoveryJob() { return (BOrd)invoke(submitDiscoveryJob, null, null); }

  //endregion Action "submitDiscoveryJob"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackPointFolder.class);

  //endregion Type

  public BHaystackPointFolder() { }

  public BOrd doSubmitDiscoveryJob(Context cx) {
    return new BHaystackPointDiscoveryJob(getHaystackDevice(), this).submit(cx);
  }

  public void performDiscover(BHaystackPointDiscoveryJob job) {
    getHaystackDevice().performDiscover(job);
  }

  public BHaystackDevice getHaystackDevice() {
    return ((BHaystackPointDeviceExt)getDeviceExt()).getHaystackDevice();
  }
}
