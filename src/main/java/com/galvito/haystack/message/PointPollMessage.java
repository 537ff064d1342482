/*
 * Polls one proxy point extension while its device is connected. An urgent message always polls,
 * and a non-urgent one polls only when the extension's shouldPoll agrees. Failures are logged and
 * reported through readFail.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.point.BHaystackProxyExt;
import com.galvito.haystack.util.MessageException;

public class PointPollMessage
    extends AbstractMessage
    implements Runnable
{

  public PointPollMessage(BHaystackProxyExt ext, boolean urgent)
  {
    this.ext = ext;
    this.urgent = urgent;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    try
    {
      if (!ext.getHaystackDevice().getState().isConnected())
      {
        // A disconnected device skips the poll silently, without recording a read failure.
        return;
      }
      if (urgent || ext.shouldPoll())
      {
        ext.performPoll();
      }
    }
    catch (MessageException x)
    {
      ext.getLogger().throwing(getClass().getName(), ext.toPathString() + ": " + x.getMessage(), x);
      ext.readFail(x.getMessage());
    }
    catch (Throwable x)
    {
      ext.getLogger().throwing(getClass().getName(), getCoalesceKey(), x);
      ext.readFail(x.toString());
    }
  }

  public String getCoalesceKey()
  {
    return ext.toPathString() + "-Poll";
  }

  public boolean isUrgent()
  {
    // Urgency is fixed at construction, while the other messages always report urgent.
    return urgent;
  }

  protected BHaystackProxyExt ext;
  private boolean urgent = false;
}
