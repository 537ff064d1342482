// Stand-in for the Niagara framework class javax.baja.util.BThreadPoolWorker, written from this module's callers.
package javax.baja.util;

import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A BWorker whose ThreadPoolWorker runs up to maxThreads threads. */
public abstract class BThreadPoolWorker extends BWorker
{
  public static final Property maxThreads = newProperty(0, 4, null);

  public static final Type TYPE = Sys.loadType(BThreadPoolWorker.class);
  public Type getType() { return TYPE; }

  public int getMaxThreads() { return getInt(maxThreads); }
  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }

  public void started() throws Exception
  {
    applyMaxThreads();
    super.started();
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == maxThreads && isRunning()) applyMaxThreads();
  }

  private void applyMaxThreads()
  {
    Worker w = getWorker();
    if (w instanceof ThreadPoolWorker) ((ThreadPoolWorker)w).setMaxThreads(getMaxThreads());
  }
}
