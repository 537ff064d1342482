/*
 * Runs a discovery job against the network and finishes the job as canceled, successful or failed.
 * Discovery is refused with an IllegalStateException when the network is not connected, and that
 * exception, like any other Throwable, ends in job.failed.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.BHaystackNetworkDiscoveryJob;

public class NetworkDiscoveryMessage
    extends AbstractMessage
    implements Runnable
{

  public NetworkDiscoveryMessage(BHaystackNetwork network, BHaystackNetworkDiscoveryJob job)
  {
    this.network = network;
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
      if (!network.getState().isConnected())
      {
        throw new IllegalStateException("Network is not attached");
      }
      network.performDiscover(job);
      // The job may be canceled while performDiscover runs, and it is then closed out as canceled
      // rather than left open.
      if (job.isCanceled())
      {
        job.canceled();
      }
      else
      {
        job.success();
      }

      // A completed discovery, whether canceled or not, also counts as a successful ping.
      network.pingOk();
    }

    catch (Throwable x)
    {
      job.failed(x);

    }
  }

  public String getCoalesceKey()
  {
    return network.toPathString() + "-Discover";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackNetwork network;
  private BHaystackNetworkDiscoveryJob job;
}
