/*
 * Discovers Spark rules through an alarm router for a connected device and finishes the job as
 * canceled, successful or failed. The device is used only for the connection check, and the
 * container does the discovery work.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.alarm.folio.BHaystackSparkAlarmRouter;
import com.galvito.haystack.alarm.folio.BHaystackSparkRuleDiscoveryJob;

import javax.baja.sys.BComponent;

public class SparkRuleDiscoveryMessage
    extends AbstractMessage
    implements Runnable
{

  public SparkRuleDiscoveryMessage(BHaystackDevice device, BComponent container, BHaystackSparkRuleDiscoveryJob job)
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
      if (!device.getState().isConnected())
        throw new IllegalStateException("Device is not connected");

      // Only a BHaystackSparkAlarmRouter container performs discovery. Any other container type
      // skips it, and the job is still closed out below.
      if (container instanceof BHaystackSparkAlarmRouter)
      {

        ((BHaystackSparkAlarmRouter) container).performDiscover(this.job);

      }
      if (job.isCanceled())
        job.canceled();
      else
        job.success();
    }

    catch (Throwable x)
    {
      // Any Throwable, including the not-connected IllegalStateException, marks the job failed.
      job.failed(x);

    }
  }

  public String getCoalesceKey()
  {
    return container.toPathString() + "-Discover";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackDevice device;
  private BComponent container;
  private BHaystackSparkRuleDiscoveryJob job;

}
