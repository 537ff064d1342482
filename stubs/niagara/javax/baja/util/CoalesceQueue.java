// Stand-in for the Niagara framework class javax.baja.util.CoalesceQueue, written from this module's callers.
package javax.baja.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A FIFO queue of Runnables. An ICoalesceable item whose key equals that of an item still
 * waiting takes that item's place, so only the newest of them runs.
 */
public class CoalesceQueue
{
  private final LinkedList<Runnable> items = new LinkedList<>();
  private final Map<Object, Runnable> waiting = new HashMap<>();

  public synchronized boolean enqueue(Runnable r)
  {
    Object key = r instanceof ICoalesceable ? ((ICoalesceable)r).getCoalesceKey() : null;
    Runnable old = key == null ? null : waiting.put(key, r);
    if (old != null) items.set(items.indexOf(old), r);
    else items.add(r);
    notifyAll();
    return true;
  }

  /** The next item, waiting up to timeout millis; null if none came. */
  public synchronized Runnable dequeue(long timeout) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeout;
    while (items.isEmpty())
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
    Runnable r = items.removeFirst();
    if (r instanceof ICoalesceable) waiting.remove(((ICoalesceable)r).getCoalesceKey(), r);
    return r;
  }

  public synchronized void clear()
  {
    items.clear();
    waiting.clear();
  }
}
