/*
 * Writes one proxy point extension's value to its device and reports any failure through
 * writeFail.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.point.BHaystackProxyExt;
import com.galvito.haystack.util.MessageException;

import javax.baja.sys.Context;

public class PointWriteMessage
    extends AbstractMessage
    implements Runnable
{

  public PointWriteMessage(BHaystackProxyExt ext, Context cx)
  {
    this.ext = ext;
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
        // A write to a disconnected device is reported as a failure, where a poll would be
        // silently skipped.
        ext.writeFail("Device not connected.");
        return;
      }
      ext.performWrite();
    }
    catch (MessageException x)
    {
      ext.getLogger().throwing(getClass().getName(), ext.toPathString() + ": " + x.getMessage(), x);
      ext.writeFail(x.getMessage());
    }
    catch (Exception x)
    {
      // Other exceptions report toString, which names the exception class, whereas a
      // MessageException reports only its message.
      ext.getLogger().throwing(getClass().getName(), getCoalesceKey(), x);
      ext.writeFail(x.toString());
    }
  }

  public String getCoalesceKey()
  {
    return ext.toPathString() + "-Write";
  }

  public boolean isUrgent()
  {
    return true;
  }

  private BHaystackProxyExt ext;
}
