/*
 * Pings the network only when it is connected and no success has been recorded within the last
 * ping frequency. Repeated ping messages therefore lead to at most one real ping per period.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.util.MessageException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;

public class NetworkPingMessage
    extends AbstractMessage
    implements Runnable
{

  public NetworkPingMessage(BHaystackNetwork network)
  {
    this.network = network;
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
        return;
      } // end if

      // old is now minus the ping frequency. With a 30 second frequency, a last success 10 seconds
      // ago is after old and the ping is skipped, while one 40 seconds ago is not.
      BAbsTime old = Clock.time().subtract(network.getMonitor().getPingFrequency());
      if (network.getHealth().getLastOkTime().isAfter(old))
      {
        return;
      } // end if

      // otherwise perform ping
      network.performPing();
      network.pingOk();

    } // end try

    catch (MessageException x)
    {
      network.pingFail(x.getMessage());
    } // end catch
    catch (Exception x)
    {
      // Other exceptions are logged with their stack trace, and both catch paths report
      // getMessage, which can be null.
      network.getLogger().throwing(getClass().getName(), "Ping failure", x);

      network.pingFail(x.getMessage());

    } // end catch

  } // end execute

  public String getCoalesceKey()
  {
    return network.toPathString() + "-Ping";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackNetwork network;

}
