/*
 * Connects one Haystack device and records the outcome on the device. On success the state becomes
 * connected and a ping success is reported. On any failure the state becomes disconnected, and a
 * ping failure carries the error text.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.util.BHaystackState;
import com.galvito.haystack.util.MessageException;

public class DeviceConnectMessage
    extends AbstractMessage
    implements Runnable
{

  public DeviceConnectMessage(BHaystackDevice device)
  {
    this.device = device;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    // An already connected device is left untouched, so a repeated connect message does no work
    // and reports nothing.
    if (device.getState().isConnected())
    {
      return;
    }

    try
    {
      device.performConnect();
      device.setState(BHaystackState.connected);
      device.getLogger().info(device.toPathString() + " connected");
      device.pingOk();
    }
    catch (MessageException x)
    {
      device.setState(BHaystackState.disconnected);
      device.pingFail(x.getMessage());
    }
    catch (Throwable x)
    {
      // A MessageException above reports only its message, while any other Throwable is also
      // logged and reported with toString, which includes the exception class.
      device.getLogger().throwing(getClass().getName(), "connect", x);
      device.setState(BHaystackState.disconnected);
      device.pingFail(x.toString());
    }
  }

  public String getCoalesceKey()
  {
    return device.toPathString() + "-Connect";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackDevice device;
}
