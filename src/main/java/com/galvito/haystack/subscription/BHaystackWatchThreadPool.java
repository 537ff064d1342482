package com.galvito.haystack.subscription;

import com.galvito.haystack.util.GenericThreadPool;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This component holds the thread pool that runs the watches. minThreads and maxThreads configure
 * the pool; numThreads, idleThreads and queuedThreads show its state.
 */
public class BHaystackWatchThreadPool
    extends BComponent
{

  // <editor-fold defaultstate="collapsed" desc="minThreads">
  /**
   * minThreads.
   *
   * @see #getMinThreads
   * @see #setMinThreads
   */
  public static final Property minThreads = newProperty( 0, 5, null );

  /**
   * Get the <code>minThreads</code> property.
   *
   * @see #minThreads
   *
   * @return the property value
   */
  public int getMinThreads()
  {
    return getInt( minThreads );
  }

  /**
   * Set the <code>minThreads</code> property.
   *
   * @see #minThreads
   *
   * @param v The property value
   */
  public void setMinThreads( int v )
  {
    setInt( minThreads, v, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="maxThreads">
  /**
   * maxThreads.
   *
   * @see #getMaxThreads
   * @see #setMaxThreads
   */
  public static final Property maxThreads = newProperty( 0, 20, null );

  /**
   * Get the <code>maxThreads</code> property.
   *
   * @see #maxThreads
   *
   * @return the property value
   */
  public int getMaxThreads()
  {
    return getInt( maxThreads );
  }

  /**
   * Set the <code>maxThreads</code> property.
   *
   * @see #maxThreads
   *
   * @param v The property value
   */
  public void setMaxThreads( int v )
  {
    setInt( maxThreads, v, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="numThreads">
  /**
   * numThreads.
   *
   * @see #getNumThreads
   * @see #setNumThreads
   */
  public static final Property numThreads = newProperty( Flags.READONLY, 0, null );

  /**
   * Get the <code>numThreads</code> property.
   *
   * @see #numThreads
   *
   * @return the property value
   */
  public int getNumThreads()
  {
    return getInt( numThreads );
  }

  /**
   * Set the <code>numThreads</code> property.
   *
   * @see #numThreads
   *
   * @param v The property value
   */
  public void setNumThreads( int v )
  {
    setInt( numThreads, v, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="idleThreads">
  /**
   * idleThreads.
   *
   * @see #getIdleThreads
   * @see #setIdleThreads
   */
  public static final Property idleThreads = newProperty( Flags.READONLY, 0, null );

  /**
   * Get the <code>idleThreads</code> property.
   *
   * @see #idleThreads
   *
   * @return the property value
   */
  public int getIdleThreads()
  {
    return getInt( idleThreads );
  }

  /**
   * Set the <code>idleThreads</code> property.
   *
   * @see #idleThreads
   *
   * @param v The property value
   */
  public void setIdleThreads( int v )
  {
    setInt( idleThreads, v, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="queuedThreads">
  /**
   * queuedThreads.
   *
   * @see #getQueuedThreads
   * @see #setQueuedThreads
   */
  public static final Property queuedThreads = newProperty( Flags.READONLY, 0, null );

  /**
   * Get the <code>queuedThreads</code> property.
   *
   * @see #queuedThreads
   *
   * @return the property value
   */
  public int getQueuedThreads()
  {
    return getInt( queuedThreads );
  }

  /**
   * Set the <code>queuedThreads</code> property.
   *
   * @see #queuedThreads
   *
   * @param v The property value
   */
  public void setQueuedThreads( int v )
  {
    setInt( queuedThreads, v, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="clearQueue">
  /**
   * clearQueue.
   */
  public static final Action clearQueue = newAction( 0, null );

  /**
   * Invoke the <code>clearQueue</code> action.
   *
   * @see #clearQueue
   */
  public void clearQueue()
  {
    invoke( clearQueue, null, null );
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="updateCounts">
  /**
   * updateCounts.
   */
  public static final Action updateCounts = newAction( 0, null );

  /**
   * Invoke the <code>updateCounts</code> action.
   *
   * @see #updateCounts
   */
  public void updateCounts()
  {
    invoke( updateCounts, null, null );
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

  public void doUpdateCounts() {
    // These counts are snapshots copied only when this action runs; they are not refreshed on
    // their own.
    setNumThreads(threads.getNumThreads());
    setIdleThreads(threads.getIdleThreads());
    setQueuedThreads(threads.getQueueSize());
  }

  public void doClearQueue() {
    threads.clearQueue();
  }

  /**
   * Edits to minThreads or maxThreads reach the live pool only while this component is running.
   * Before that, started() builds the pool from the current values.
   */
  @Override
  public void changed(Property p, Context cx) {
    // only Runtime changes matter
    if (!this.isRunning()) return;

    // if user changes the threads, inform the thread pool
    if (p == maxThreads) threads.setMaxThreads(getMaxThreads());
    if (p == minThreads) threads.setMinThreads(getMinThreads());
  }

  /**
   * Use this method  to queue up work associated with this interface.
   */
  public void enqueue(Runnable r)
  {
    // The pool exists only after started() has run; work is handed to whichever pool was created
    // last.
    threads.enqueue(r);
  }

  ////////////////////////////////////////////////////////////////
  // Lifecycle
  ////////////////////////////////////////////////////////////////
  @Override
  public void started()
  {
    // The pool this replaces keeps no threads: each ends once that pool has no queued work.
    if (threads != null) threads.setMaxThreads(0);
    // startup thread pool
    threads = new GenericThreadPool("HaystackWatchThreadPool",
                                    getMinThreads(), getMaxThreads());
  }

  public static final Type TYPE = Sys.loadType(BHaystackWatchThreadPool.class);

  /**
   * The pool is static and shared by every instance. Each call to started() replaces it with a new
   * pool and retires the old one.
   */
  private static GenericThreadPool threads;

}
