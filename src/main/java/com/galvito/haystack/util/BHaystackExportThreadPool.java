package com.galvito.haystack.util;

import com.galvito.haystack.export.BHaystackExports;

import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

/**
 * HaystackExportThreadPool.
 * 
 */
public class BHaystackExportThreadPool
   extends BThreadPoolWorker
{
   @Override
   public final void atSteadyState() throws Exception
   {
	   super.atSteadyState();
   }
   
  public final void doClear()
  {
      stop();
  }

  /** @return the thread-specific log. */
  public Logger getLogger()
  {
     // The logger is named after the module and the type, and is created on first use.
     if(log == null)
       log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType());
     return log;
  }

  /** @return the worker async thread. */
  public Worker getWorker()
  {               
     // The queue and the worker are always created together. post() requires the queue, which
     // exists only once getWorker has run, as started() ensures.
     if(worker == null)
     {
        queue = new CoalesceQueue();
        worker = new ThreadPoolWorker(queue);
     }
     return worker;
  }

  public boolean isParentLegal(BComponent comp)
  {
     // This pool may only be placed under a BHaystackExports component.
     return comp instanceof BHaystackExports;
  }

  /** Post a request to the threadpool.
   * @param request A Runnable object
   * @return false if not running, otherwise the result of the enqueue
   * @exception IllegalStateException if queue is null.
   */
  public boolean post(Runnable request)
  {
     if(queue != null)
     {
        if(!isRunning())
           return false;
        // Restarts the worker if it is no longer running while the pool itself still is.
        if(!getWorker().isRunning())
           getWorker().start("Csi3HaystackExport Worker");

        Thread thread = new Thread(request);
        thread.setDaemon(true);

        // Only the request is queued. The worker thread runs it.
        return queue.enqueue(request);
     }
     else
        throw new IllegalStateException("Csi3HaystackExport: Null queue, please report this.");
  }

  @Override
  public void started() throws Exception
  {
      super.started();
      getWorker().start("Csi3HaystackExport Worker");
      
      // call atSteadyState directly if the station is already at steady state
      if(Sys.atSteadyState())
    	  atSteadyState();
  }

  @Override
  public void stopped() throws Exception
  {
      super.stopped();
      // The worker is null if getWorker never ran.
      if(worker != null)
        worker.stop();
  }

  protected String getWorkerThreadName()
  {
      return "Csi3HaystackExportThreadPool";
  }

  private CoalesceQueue queue;
  private ThreadPoolWorker worker;
  private Logger log;

  //region Property "debug"

  /**
   * Slot for the {@code debug} property.
   * @see com.galvito.haystack.util.BHaystackExportThreadPool#getDebug
   * @see com.galvito.haystack.util.BHaystackExportThreadPool#setDebug
   */
  public static final Property debug = newProperty(0, false, null);

  /**
   * Get the {@code debug} property.
   * @see com.galvito.haystack.util.BHaystackExportThreadPool#debug
   */
  public boolean getDebug() { return getBoolean(debug); }

  /**
   * Set the {@code debug} property.
   * @see com.galvito.haystack.util.BHaystackExportThreadPool#debug
   */
  public void setDebug(boolean v) { setBoolean(debug, v, null); }

  //endregion Property "debug"

  //region Action "clear"

  /**
   * Slot for the {@code clear} action.
   * @see com.galvito.haystack.util.BHaystackExportThreadPool#clear()
   */
  public static final Action clear = newAction(Flags.HIDDEN | Flags.ASYNC,null);

  /**
   * Invoke the {@code clear} action.
   * @see com.galvito.haystack.util.BHaystackExportThreadPool#clear
   */
  public void clear() { invoke(clear,null,null); }

  //endregion Action "clear"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackExportThreadPool.class);

  //endregion Type

}
