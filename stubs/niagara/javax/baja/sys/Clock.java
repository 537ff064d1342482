// Stand-in for the Niagara framework class javax.baja.sys.Clock, written from this module's callers.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  /** The timer thread behind schedule() and leases. */
  static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(4, r ->
  {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });

  private Clock() {}

  public static BAbsTime time() { return BAbsTime.now(); }

  /** Invokes the action on the component once the delay has passed. */
  public static Ticket schedule(BComponent c, BRelTime delay, Action a, BValue arg)
  {
    return new Ticket(TIMER.schedule(() -> run(c, a, arg), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  /** Invokes the action every period, first after one period. */
  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action a, BValue arg)
  {
    long p = Math.max(1, period.getMillis());
    return new Ticket(TIMER.scheduleAtFixedRate(() -> run(c, a, arg), p, p, TimeUnit.MILLISECONDS));
  }

  private static void run(BComponent c, Action a, BValue arg)
  {
    try { c.invoke(a, arg, null); }
    catch (Throwable t) { t.printStackTrace(); }
  }

  public static final class Ticket
  {
    private final ScheduledFuture<?> future;

    Ticket(ScheduledFuture<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }
  }
}
