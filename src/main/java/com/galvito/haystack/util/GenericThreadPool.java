/*
 * Runs queued runnables on daemon threads that it starts on demand. The queue and the thread
 * counts are shared by enqueue and the workers under the pool's monitor, and notifyAll wakes idle
 * workers for new work or changed limits.
 */
package com.galvito.haystack.util;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A thread pool that grows to maxThreads while work waits and no thread is idle, so a long-running
 * runnable holds its thread without blocking the others. Threads above minThreads end after a
 * minute without work.
 */
public class GenericThreadPool
{
  public GenericThreadPool(String name, int minThreads, int maxThreads)
  {
    this.name = name;
    this.minThreads = minThreads;
    this.maxThreads = maxThreads;
  }

  public synchronized void enqueue(Runnable r)
  {
    queue.add(r);
    // A thread starts only when queued items outnumber idle threads: with 2 idle threads, a third
    // waiting item starts one.
    if (queue.size() > idleThreads && numThreads < maxThreads)
    {
      numThreads++;
      Thread t = new Thread(this::work, name + "-" + (++count));
      t.setDaemon(true);
      t.start();
    }
    notifyAll();
  }

  public synchronized void setMinThreads(int v) { minThreads = v; notifyAll(); }

  public synchronized void setMaxThreads(int v) { maxThreads = v; notifyAll(); }

  public synchronized int getNumThreads() { return numThreads; }

  public synchronized int getIdleThreads() { return idleThreads; }

  public synchronized int getQueueSize() { return queue.size(); }

  public synchronized void clearQueue() { queue.clear(); }

  private void work()
  {
    while (true)
    {
      Runnable r;
      synchronized (this)
      {
        idleThreads++;
        long idleSince = System.currentTimeMillis();
        while (queue.isEmpty())
        {
          // A worker ends when the pool exceeds maxThreads, for example after setMaxThreads lowers
          // it, or when it is above minThreads and has been idle for IDLE_MS.
          boolean spare = numThreads > maxThreads
              || (numThreads > minThreads && System.currentTimeMillis() - idleSince >= IDLE_MS);
          if (spare)
          {
            idleThreads--;
            numThreads--;
            return;
          }
          // The timed wait rechecks the idle rule even when no notify comes.
          try { wait(IDLE_MS); }
          catch (InterruptedException e) { }
        }
        // Leaving the idle count before taking work keeps enqueue's comparison with idleThreads
        // accurate.
        idleThreads--;
        r = queue.removeFirst();
      }
      try
      {
        // Runs outside the lock, so other threads can enqueue and take work meanwhile; a throwable
        // is logged and the worker keeps going.
        r.run();
      }
      catch (Throwable t)
      {
        LOG.log(Level.WARNING, name + " task failed", t);
      }
    }
  }

  private static final long IDLE_MS = 60000L;
  private static final Logger LOG = Logger.getLogger("kodarohaystack.GenericThreadPool");

  private final String name;
  private final LinkedList<Runnable> queue = new LinkedList<>();
  private int minThreads;
  private int maxThreads;
  private int numThreads;
  private int idleThreads;
  private int count;
}
