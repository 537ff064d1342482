// Stand-in for the Niagara framework class javax.baja.util.BWorker, written from this module's callers.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A component owning a Worker: started with the component, stopped with it; posts run on it. */
public abstract class BWorker extends BComponent
{
  public static final Type TYPE = Sys.loadType(BWorker.class);
  public Type getType() { return TYPE; }

  public abstract Worker getWorker();

  protected String getWorkerThreadName() { return getType().getTypeName(); }

  /** Queues the request on the worker; false if this component is not running. */
  public boolean post(Runnable request)
  {
    if (!isRunning()) return false;
    return getWorker().getQueue().enqueue(request);
  }

  /** ASYNC actions run on the worker. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    post(new Invocation(this, action, arg, cx));
    return null;
  }

  public void started() throws Exception
  {
    super.started();
    getWorker().start(getWorkerThreadName());
  }

  public void stopped() throws Exception
  {
    super.stopped();
    getWorker().stop();
  }
}
