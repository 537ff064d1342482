package com.galvito.haystack.ui;

import com.galvito.haystack.point.BHaystackPointDiscoveryJob;

import javax.baja.driver.ui.point.PointState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrLearn;

/**
 * HaystackPointState manages the persistence of UI elements related to Haystack points.
 */
public class HaystackPointState extends PointState
{

  /**
   * Saves the state of the current point manager.
   *
   * This method saves the state of the current point manager, specifically storing the root node,
   * discovered roots, and the Haystack job associated with the point.
   *
   * @param manager The BAbstractManager instance representing the point manager.
   */
  @Override
  protected void saveForType(BAbstractManager manager)
  {
    // The base state is saved first. The learn roots and job are then saved, tied to the handle
    // ord of the viewed component.
    super.saveForType(manager);
    // Requires a HaystackPointLearn; any other learn throws ClassCastException here, and unlike
    // restore this is not caught.
    HaystackPointLearn learn = toLearn(manager.getLearn());
    this.root = root(manager.getCurrentValue().asComponent());
    this.roots = learn.getRoots();
    this.job = learn.getHaystackJob();
  }

  /**
   * Restores the state of the current point manager.
   *
   * This method attempts to restore the state of the current point manager, specifically
   * re-establishing the root node, discovered roots, and the Haystack job associated with the point.
   * If the restoration is successful, the learn component is updated accordingly.
   *
   * @param manager The BAbstractManager instance representing the point manager.
   */
  @Override
  protected void restoreForType(BAbstractManager manager)
  {
    super.restoreForType(manager);
    try
    {
      // Handle ord of the component now shown, compared against the saved one below.
      BOrd current = root(manager.getCurrentValue().asComponent());
      // Nothing saved yet, so the base restore is all that happens.
      if (root == null) return;
      // if existing root matches previous, then
      // restore job, and populate learn table
      if (root.equals(current))
      {
        HaystackPointLearn learn = toLearn(manager.getLearn());

        // The job is set before the roots are pushed back, so getHaystackJob answers for the
        // restored table.
        learn.setHaystackJob(job);
        // Refills the learn table from the saved roots without running discovery again.
        learn.updateRoots(roots);
      }
    }
    catch(Exception ex) {}
  }

  /**
   * Extracts the handle-based ORD from the given BComponent.
   *
   * param comp The BComponent instance.
   *
   * @return The handle-based ORD of the component.
   */
  private BOrd root(BComponent comp)
  {
    // A component keeps its handle ord, so equal ords mean the same component is shown again.
    return comp.getHandleOrd();
  }

  /**
   * Extracts the HaystackPointLearn instance from the given MgrLearn.
   *
   * param learn The MgrLearn instance.
   *
   * @return The HaystackPointLearn instance.
   */
  private HaystackPointLearn toLearn(MgrLearn learn) { return (HaystackPointLearn)learn; }

  /** Saved handle ord of the manager's component, discovered roots and discovery job. */
  BOrd root;
  /**
   * Discovered roots as returned by getRoots, restored only for a matching root.
   */
  Object[] roots;
  BHaystackPointDiscoveryJob job;
}
