// Stand-in for the Niagara framework class javax.baja.util.ThreadPoolWorker, written from this module's callers.
package javax.baja.util;

/** A Worker with up to maxThreads threads taking from one queue. */
public class ThreadPoolWorker extends Worker
{
  public ThreadPoolWorker(CoalesceQueue queue) { super(queue); }

  public synchronized void setMaxThreads(int max)
  {
    maxThreads = Math.max(1, max);
    fill();
  }
}
