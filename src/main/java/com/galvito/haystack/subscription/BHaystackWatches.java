package com.galvito.haystack.subscription;

import com.galvito.haystack.server.BHaystackLocalDevice;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HGrid;

/**
 * This holds the watches under a local device. Each watch added while running is queued on the
 * thread pool, which runs its loop.
 */
public class BHaystackWatches
    extends BComponent
{

  // <editor-fold defaultstate="collapsed" desc="threadPool">

  /**
   * threadPool.
   *
   * @see #getThreadPool
   * @see #setThreadPool
   */
  public static final Property threadPool = newProperty( Flags.HIDDEN, new BHaystackWatchThreadPool(), null );

  /**
   * Get the <code>threadPool</code> property.
   *
   * @see #threadPool
   *
   * @return the property value
   */
  public BHaystackWatchThreadPool getThreadPool()
  {
    return (BHaystackWatchThreadPool)get( threadPool );
  }

  /**
   * Set the <code>threadPool</code> property.
   *
   * @see #threadPool
   *
   * @param v The property value
   */
  public void setThreadPool( BHaystackWatchThreadPool v )
  {
    set( threadPool, v, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="clear">

  /**
   * clear.
   */
  public static final Action clear = newAction( 0, null );

  /**
   * Invoke the <code>clear</code> action.
   *
   * @see #clear
   */
  public void clear()
  {
    invoke( clear, null, null );
  }
  // </editor-fold>

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  @Override
  public Type getType()
  {
    return TYPE;
  }

  public void doClear()
  {

    // Watches are stopped first, then queued work is cleared, so watches that have not started yet
    // are dropped as well.
    clearWatches();
    this.getThreadPool().clearQueue();
  }


  /**
   * This override is called after a component is started.
   */
  @Override
  public void started() {

    // Watches are added as TRANSIENT, so any watch present at start is stopped.
    clearWatches();

  }

  @Override
  public void added(Property p, Context cx) {
    // only from Station side changes matter
    if (!this.isRunning()) return;

    // retrieve the property value from the component, exit if not a BHaystackWatch
    BValue value = this.get(p);
    // Only child watches are queued; other added slots, such as the thread pool, are ignored.
    if (!(value instanceof BHaystackWatch)) {
      return;
    }

    BHaystackWatch watch = ((BHaystackWatch) value);
    enqueue(watch);

  }

  @Override
  public boolean isParentLegal(BComponent parent)
  {
    if (parent instanceof BHaystackLocalDevice) {
      return true;
    }
    return false;
  }

  /**
   * Add a watch to this collection, or merge it into an existing watch
   * with the same id.
   */
  public void addWatch(HGrid grid, HGrid errGrid)
  {

    // Constructing the watch resolves its subscriptions. If a watch with the same id exists, the
    // components are merged into that watch and this one is never added or run.
    BHaystackWatch watch = new BHaystackWatch(grid, errGrid);

   if (!mergeWatch(watch))
   {
     // The trailing '?' asks the framework for a unique slot name. The add triggers added(), which
     // queues the watch to run.
     this.add("watch?", watch, Flags.TRANSIENT);
   }
  }

  public boolean mergeWatch(BHaystackWatch newWatch)
  {
    BHaystackWatch existingWatch = getWatch(newWatch.getWatchId());
    if (existingWatch != null)
    {
      existingWatch.addSubscriptions(newWatch);
      return true;
    }
    return false;


  }


  /**
   * Stop the watch with the given id.
   */
  public void stopWatch(String watchId)
  {
    // The id must belong to an existing watch, because getWatch returns null otherwise.
    BHaystackWatch watch = getWatch(watchId);
    watch.stopWatch();
  }

  /**
   * @return the watch with the given id, or null
   */
  public BHaystackWatch getWatch(String watchId) {
    // This searches the whole subtree and returns the first watch whose id matches.
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    while (cur.next(BHaystackWatch.class))
    {
      BHaystackWatch watch = (BHaystackWatch)cur.get();
      if (watch.getWatchId().equals(watchId)) {
        return watch;
      }
    }
    return null;
  }

  /**
   * Get all of the watches as an array.
   */
  public BHaystackWatch[] getWatches()
  {
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    ArrayList ret = new ArrayList();
    while (cur.next(BHaystackWatch.class))
      ret.add(cur.get());
    BHaystackWatch[] ary = new BHaystackWatch[ret.size()];
    return (BHaystackWatch[])ret.toArray(ary);
  }

  private void clearWatches() {

    BHaystackWatch[] watches = this.getWatches();
    for (int i = 0; i < watches.length; i++) {
      watches[i].stopWatch();

    }
  }

  private void enqueue(BHaystackWatch watch) {
    this.getThreadPool().enqueue(watch);
  }

  public static final Type TYPE = Sys.loadType(BHaystackWatches.class);
}
