// Stand-in for the Niagara framework class javax.baja.util.Worker, written from this module's callers.
package javax.baja.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs the Runnables of a queue on its own thread(s) between start and stop. */
public class Worker
{
  private static final Logger log = Logger.getLogger("baja.worker");

  private final CoalesceQueue queue;
  private final List<Thread> threads = new ArrayList<>();
  private String name;
  private volatile boolean running;
  int maxThreads = 1;

  public Worker(CoalesceQueue queue) { this.queue = queue; }

  public CoalesceQueue getQueue() { return queue; }
  public boolean isRunning() { return running; }

  /** Starts the threads; a worker already running is left as it is. */
  public synchronized void start(String name)
  {
    if (running) return;
    this.name = name;
    running = true;
    fill();
  }

  public synchronized void stop()
  {
    running = false;
    threads.clear();
  }

  /** Adds threads up to maxThreads while running. */
  synchronized void fill()
  {
    while (running && threads.size() < maxThreads)
    {
      Thread t = new Thread(this::loop, name + (maxThreads > 1 ? ":" + threads.size() : ""));
      t.setDaemon(true);
      threads.add(t);
      t.start();
    }
  }

  /** True if this thread is to end: stopped (threads end within a second), or beyond maxThreads. */
  private synchronized boolean retire()
  {
    int i = threads.indexOf(Thread.currentThread());
    if (running && i >= 0 && i < maxThreads) return false;
    if (i >= 0) threads.remove(i);
    return true;
  }

  private void loop()
  {
    while (!retire())
    {
      Runnable r;
      try { r = queue.dequeue(1000); }
      catch (InterruptedException e) { continue; }
      if (r == null || !running) continue; // a stopped worker runs nothing more
      try { r.run(); }
      catch (Throwable t) { log.log(Level.WARNING, name + ": " + r + " failed", t); }
    }
  }
}
