/*
 * Connects the Haystack network. Success sets the state to connected and reports a ping success,
 * while any failure sets it to disconnected with the error as the ping failure reason. run then
 * starts the local device's thread.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.util.BHaystackState;
import com.galvito.haystack.util.MessageException;

public class NetworkConnectMessage
    extends AbstractMessage
    implements Runnable
{

  public NetworkConnectMessage(BHaystackNetwork network)
  {
    this.network = network;
  }

  public void run()
  {
    execute();
    // This runs after every execute, whether the connect succeeded, failed or was skipped because
    // the network was already connected.
    network.getLocalDevice().startThread();

  }

  public void execute()
  {
    if (network.getState().isConnected())
    {
      return;
    }

    try
    {
      network.performConnect();
      network.setState(BHaystackState.connected);
      network.pingOk();
      network.getLogger().info(network.toPathString() + " connected");

    }
    catch (MessageException x)
    {
      // Here pingFail is reported before the state changes, the reverse of the order used in the
      // device connect.
      network.pingFail(x.getMessage());
      network.setState(BHaystackState.disconnected);
    }
    catch (Throwable x)
    {
      network.getLogger().throwing(getClass().getName(), "connect", x);
      network.pingFail(x.toString());
      network.setState(BHaystackState.disconnected);

    }
  }

  public String getCoalesceKey()
  {
    return network.toPathString() + "-Connect";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackNetwork network;
}
