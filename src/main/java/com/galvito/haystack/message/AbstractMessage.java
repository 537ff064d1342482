package com.galvito.haystack.message;

import com.galvito.haystack.util.Message;

import javax.baja.util.ICoalesceable;

/**
 * Base of the driver's messages. A message is posted as a Runnable to the driver's CoalesceQueue,
 * where it takes the place of a waiting message with the same coalesce key, and it can also be put
 * on a BHaystackMessageQueue as a Message. Running it executes it.
 */
public abstract class AbstractMessage
    implements Message, Runnable, ICoalesceable
{
  public AbstractMessage()
  {
  }

  public void run()
  {
    execute();
  }

  public abstract void execute();

  public abstract String getCoalesceKey();

  public abstract boolean isUrgent();

  public String toString()
  {
    return getClass().getSimpleName() + " " + getCoalesceKey();
  }
}
