/*
 * Disconnects the network unless it is already disconnected. Errors from performDisconnect are
 * only logged, so the network always ends disconnected with its health marked down.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.util.BHaystackState;

public class NetworkDisconnectMessage
    extends AbstractMessage
    implements Runnable
{

  public NetworkDisconnectMessage(BHaystackNetwork network)
  {
    this.network = network;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    if (network.getState().isDisconnected())
    {
      return;
    }
    network.getLogger().info(network.toPathString() + " disconnect");
    try
    {
      network.performDisconnect();
    }
    catch (Throwable x)
    {
      network.getLogger().throwing(getClass().getName(), "disconnect", x);
    }
    // These two steps sit outside the try, so a throwing disconnect still leaves the state and
    // health updated.
    network.setState(BHaystackState.disconnected);
    network.getHealth().setDown(true);

  }

  public String getCoalesceKey()
  {
    return network.toPathString() + "-Disconnect";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackNetwork network;
}
