package com.galvito.haystack.ui;

import com.galvito.haystack.BHaystackNetworkDiscoveryJob;

import javax.baja.driver.ui.device.DeviceState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrLearn;

/**
 * HaystackDeviceState manages the persistence of UI elements related to Haystack devices.
 */
public class HaystackDeviceState extends DeviceState
{

  /**
   * Saves the state of the current device manager.
   *
   * This method saves the state of the current device manager, specifically storing the root node,
   * discovered roots, and the Haystack job associated with the device.
   *
   * @param manager The BAbstractManager instance representing the device manager.
   */
  @Override
  protected void saveForType(BAbstractManager manager)
  {
    // The base state is saved first. The learn roots and job are then saved, keyed by the handle
    // ord of the component being viewed.
    super.saveForType(manager);
    // Throws ClassCastException unless the learn is a HaystackDeviceLearn; unlike restore, this is
    // not caught.
    HaystackDeviceLearn learn = toLearn(manager.getLearn());
    this.root = root(manager.getCurrentValue().asComponent());
    this.roots = learn.getRoots();
    this.job = learn.getHaystackJob();
  }

  /**
   * Restores the state of the current device manager.
   *
   * This method attempts to restore the state of the current device manager, specifically
   * re-establishing the root node, discovered roots, and the Haystack job associated with the device.
   * If the restoration is successful, the learn component is updated accordingly.
   *
   * @param manager The BAbstractManager instance representing the device manager.
   */
  @Override
  protected void restoreForType(BAbstractManager manager)
  {
    super.restoreForType(manager);
    try
    {
      // Ord of the component now shown. The saved roots apply only if it matches the saved root.
      BOrd current = root(manager.getCurrentValue().asComponent());
      // A null root means nothing was saved, so the table keeps whatever the base restore left.
      if (root == null) return;
      // if existing root matches previous, then
      // restore job, and populate learn table
      if (root.equals(current))
      {
        HaystackDeviceLearn learn = toLearn(manager.getLearn());

        // The job is restored along with the roots, so a later save carries it forward.
        learn.setHaystackJob(job);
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
    return comp.getHandleOrd();
  }

  /**
   * Extracts the HaystackDeviceLearn instance from the given MgrLearn.
   *
   * param learn The MgrLearn instance.
   *
   * @return The HaystackDeviceLearn instance.
   */
  private HaystackDeviceLearn toLearn(MgrLearn learn) { return (HaystackDeviceLearn)learn; }

  /**
   * Values from the last save, held on this state object until the next restore.
   */
  BOrd root;
  Object[] roots;
  BHaystackNetworkDiscoveryJob job;
}
