/*
 * Disconnects one device unless it is already disconnected. Even if performDisconnect throws, the
 * device still ends up disconnected with its health marked down.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.util.BHaystackState;

public class DeviceDisconnectMessage
    extends AbstractMessage
    implements Runnable
{

  public DeviceDisconnectMessage(BHaystackDevice device)
  {
    this.device = device;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    if (device.getState().isDisconnected())
    {
      return;
    }
    device.getLogger().info(device.toPathString() + " disconnect");
    try
    {
      device.performDisconnect();
    }
    catch (Throwable x)
    {
      // The error is only logged here, so the state change and health update below still happen
      // after a failed disconnect.
      device.getLogger().throwing(getClass().getName(), "disconnect", x);
    }
    device.setState(BHaystackState.disconnected);
    device.getHealth().setDown(true);

  }

  public String getCoalesceKey()
  {
    return device.toPathString() + "-Disconnect";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackDevice device;
}
