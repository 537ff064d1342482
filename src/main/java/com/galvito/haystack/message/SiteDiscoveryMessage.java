/*
 * Runs a site discovery job on a connected device and finishes it as canceled, successful or
 * failed. Any Throwable, including the not-connected IllegalStateException, goes to job.failed.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.site.BHaystackSiteDiscoveryJob;
import com.galvito.haystack.site.BHaystackSites;

import javax.baja.sys.BComponent;

public class SiteDiscoveryMessage 
  extends AbstractMessage
  implements Runnable
  {
  public SiteDiscoveryMessage(BHaystackDevice device,
                            BComponent container,
                            BHaystackSiteDiscoveryJob job)
  {
    this.device = device;
    this.container = container;
    this.job     = job;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    try
    {
      if (!device.getState().isConnected())
        throw new IllegalStateException("Device is not connected");
      
      // Discovery goes to the device only when the container is a BHaystackSites. For any other
      // container no discovery runs, but the job is still closed below as success or canceled.
      if (container instanceof BHaystackSites)
      {

        device.performDiscover(this.job);
        
      }   
      if (job.isCanceled())
        job.canceled();
      else   
        job.success();
    }
    
    catch (Throwable x)
    { 
        job.failed(x);
     
    }
  }

  public String getCoalesceKey()
  {
    // The key comes from the container's path, so two discoveries on different containers of one
    // device get distinct keys.
    return container.toPathString() + "-Discover";  
  }

  public boolean isUrgent()
  {
    return true;
  }

  
  private BHaystackDevice device;
  private BComponent container;
  private BHaystackSiteDiscoveryJob job;
  }
