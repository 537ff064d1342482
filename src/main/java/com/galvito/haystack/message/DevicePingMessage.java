/*
 * Pings one device, but only while its parent network is connected. A successful ping also sets
 * the device state to connected, so a ping can bring a device back up. Failures go to pingFail
 * without changing the state.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.util.BHaystackState;
import com.galvito.haystack.util.MessageException;

public class DevicePingMessage
    extends AbstractMessage
    implements Runnable
{

  public DevicePingMessage(BHaystackDevice device)
  {
    this.device = device;
  }

  public void run()
  {
    execute();

  }

  public void execute()
  {
    try
    { 
      BHaystackNetwork net = device.getHaystackNetwork();
      // When the network is not connected the ping is skipped entirely, reporting neither success
      // nor failure.
      if (!net.getState().isConnected())
        return;
      device.performPing();
      device.setState(BHaystackState.connected);
      device.pingOk();
      
    }
    catch (MessageException x)
    {
      device.pingFail(x.getMessage());
    }

    catch (Exception x)
    {
      // Only Exception subclasses are caught here, so an Error propagates out of run.
      device.getLogger().throwing(getClass().getName(), "Ping failed", x);
      device.pingFail(x.getMessage());
    }
  }

  public String getCoalesceKey()
  {
    return device.toPathString() + "-Ping";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackDevice device;
}
