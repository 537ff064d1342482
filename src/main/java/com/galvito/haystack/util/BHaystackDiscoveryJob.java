package com.galvito.haystack.util;

import com.galvito.haystack.BHaystackNetwork;

import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * Base job for haystack discovery.
 * 
 */
public abstract class BHaystackDiscoveryJob
   extends BJob
{
   /**
    * No-Arg Constructor.
    */
   public BHaystackDiscoveryJob()
   {
   }

   public BHaystackDiscoveryJob(BHaystackNetwork network)
   {
      this.network = network;
   }

   // Subclasses use this method to collect discovery results
   public void addResult(String name, BValue result)
   {
      // The results container is created on first use. Null values are dropped without adding a
      // slot.
      if (results == null) results = new BComponent();
      if (result != null) results.add(name, result);
   }
   
   // Each concrete subclass should implement doDiscover()
   public abstract void doDiscover();

   public void doCancel(Context cx) { canceled = true; }

   public BComponent doGetResults()
   {
      // Hands over the accumulated results and resets them, so each call returns only what was
      // added since the previous call. If nothing was added, it returns an empty component.
      BComponent ret = results;
      results = null;
      
      if (ret == null) return new BComponent();
      return ret;
   }
   
   @Override
   public void doRun(Context cx) { canceled = false; discover(); }

   public BHaystackNetwork getNetwork() { return network; }

   public boolean isCanceled() { return canceled; }

   public void log(String msg) { log().message(msg); }

   /**
    * Routes the discover action through the network's queue.
    */
   @Override
   public IFuture post(Action action, BValue arg, Context cx)
   {
      // The discover action goes onto the network's queue instead of being posted normally. No
      // future is returned, so callers cannot wait on the result.
      if (action == discover)
      {
         network.enqueue(new Invocation(this, discover, arg, cx));
         return null;
      }
      return super.post(action, arg, cx);
   }

   public void progress()
   {
      // Progress cycles while the total is unknown: 95 goes to 100, which wraps to 5.
      int progress = getProgress() + 5;
      if (progress >= 100) progress = 5;
      progress(progress);
   }

   public void startJob()
   {
      setJobState(BJobState.running);
      setStartTime(Clock.time());
      // Starting at -1 means the first progress() call moves it to 4.
      setProgress(-1);
      resetLog();
   }

   private boolean canceled = false;
   private BHaystackNetwork network;
   private BComponent results;

  //region Action "discover"

  /**
   * Slot for the {@code discover} action.
   * @see com.galvito.haystack.util.BHaystackDiscoveryJob#discover()
   */
  public static final Action discover = newAction(Flags.ASYNC,null);

  /**
   * Invoke the {@code discover} action.
   * @see com.galvito.haystack.util.BHaystackDiscoveryJob#discover
   */
  public void discover() { invoke(discover,null,null); }

  //endregion Action "discover"

  //region Action "getResults"

  /**
   * Slot for the {@code getResults} action.
   * @see com.galvito.haystack.util.BHaystackDiscoveryJob#getResults()
   */
  public static final Action getResults = newAction(Flags.HIDDEN,null);

  /**
   * Invoke the {@code getResults} action.
   * @see com.galvito.haystack.util.BHaystackDiscoveryJob#getResults
   */
  public BComponent getResults() { return (BComponent)invoke(getResults,null,null); }

  //endregion Action "getResults"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackDiscoveryJob.class);

  //endregion Type

}
