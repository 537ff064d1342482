/*
 * Discovers points under a container for a connected device and closes the job as canceled,
 * successful or failed. The container decides where discovery runs: on a point device extension or
 * on a point folder.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.point.BHaystackPointDeviceExt;
import com.galvito.haystack.point.BHaystackPointDiscoveryJob;
import com.galvito.haystack.point.BHaystackPointFolder;

import javax.baja.sys.BComponent;

public class PointDiscoveryMessage
    extends AbstractMessage
    implements Runnable
{

  public PointDiscoveryMessage(BHaystackDevice device,
      BComponent container,
      BHaystackPointDiscoveryJob job)
  {
    this.device = device;
    this.container = container;
    this.job = job;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    try
    {
      // The not-connected case throws rather than returns, so the job is marked failed instead of
      // staying open.
      if (!device.getState().isConnected())
      {
        throw new IllegalStateException("Device is not connected");
      }

      // Any container that is not a BHaystackPointDeviceExt is cast to BHaystackPointFolder. A
      // container of another type throws ClassCastException, which the catch turns into
      // job.failed.
      if (container instanceof BHaystackPointDeviceExt)
      {
        ((BHaystackPointDeviceExt) container).performDiscover(job);
      }
      else
      {
        ((BHaystackPointFolder) container).performDiscover(job);
      }
      if (job.isCanceled())
      {
        job.canceled();
      }
      else
      {
        job.success();
      }
    }

    catch (Throwable x)
    {
      job.failed(x);

    }
  }

  public String getCoalesceKey()
  {
    // The key is built from the container, not the device, so discoveries of different folders on
    // one device get distinct keys.
    return container.toPathString() + "-Discover";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackDevice device;
  private BComponent container;
  private BHaystackPointDiscoveryJob job;
}
