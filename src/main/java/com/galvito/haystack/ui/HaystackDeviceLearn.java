package com.galvito.haystack.ui;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackNetworkDiscoveryJob;
import com.galvito.haystack.BHaystackNetworkDiscoveryResult;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * HaystackDeviceLearn assists with discovering and adding Haystack devices to your Niagara environment.
 */
public class HaystackDeviceLearn extends MgrLearn
{

  /**
   * Constructor for HaystackDeviceLearn.
   *
   * param mgr HaystackDeviceManager instance associated with this learn component.
   */
  public HaystackDeviceLearn(BHaystackDeviceManager mgr)
  {
    super(mgr);
  }


  /**
   * Every discovered entry shows the same standard device icon.
   */
  public BImage getIcon(Object discovered) {
    return iconImg;
  }

  public BHaystackNetworkDiscoveryJob getHaystackJob() {
    return job;
  }

  public boolean isExisting(Object discovered, BComponent db)
  {
    // Only BHaystackDevice components can pair with a result, the same test isMatchable applies.
    if (!(db instanceof BHaystackDevice)) return false;
    
    BHaystackNetworkDiscoveryResult res = (BHaystackNetworkDiscoveryResult)discovered;
    BHaystackDevice dev = (BHaystackDevice)db;
    return false;
  }

  public boolean isMatchable(Object discovered, BComponent db)
  {
    return db instanceof BHaystackDevice;
  }

  public void jobComplete(BJob completedJob)
  {
    // Leasing for Integer.MAX_VALUE keeps the completed job alive, so its results stay readable
    // while the table shows them.
    completedJob.lease(Integer.MAX_VALUE);
    // Throws ClassCastException if a job of any other type completes here.
    this.job = (BHaystackNetworkDiscoveryJob)completedJob;
    // The roots are the result children, one per discovered device.
    updateRoots(job.getResults().getChildComponents());
  }

  /**
   * Called on restore so getHaystackJob returns the earlier job without running discovery again.
   */
  public void setHaystackJob(BHaystackNetworkDiscoveryJob job) {
    this.job = job;
  }

  public void toRow(Object discovered, MgrEditRow row) throws Exception
  {
    BHaystackNetworkDiscoveryResult result = (BHaystackNetworkDiscoveryResult)discovered;
    // Only the name is copied into the new row; address and description are only shown as columns.
    row.setName(result.getName());
  }

  public MgrTypeInfo[] toTypes(Object discovered)
  {
    // Every result offers exactly one type, BHaystackDevice.
    return new MgrTypeInfo[] { MgrTypeInfo.make(BHaystackDevice.TYPE) };
  }


  /**
   * Returns an array of column definitions for displaying discovered Haystack devices.
   *
   * return An array of MgrColumn objects defining the columns for the device table.
   */
  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[]
    {
      new MgrColumn.Name(),
      new MgrColumn.Prop(BHaystackNetworkDiscoveryResult.address),
      new MgrColumn.Prop(BHaystackNetworkDiscoveryResult.description)
    };
  }


  private static BImage iconImg = BImage.make(BIcon.std("device.png"));
  private BHaystackNetworkDiscoveryJob job;
}
