package com.galvito.haystack.ui;

import javax.baja.driver.ui.device.DeviceController;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;

/**
 * HaystackDeviceController handles user interactions within the Station Manager 
 * for managing Haystack devices, including buttons and double-click events.
 */
public class HaystackDeviceController extends DeviceController
{

  /**
   * Constructor for HaystackDeviceController.
   * 
   * param mgr The BHaystackDeviceManager instance associated with this controller.
   */
  public HaystackDeviceController(BHaystackDeviceManager mgr)
  {
    super(mgr);
  }

  /**
   * Handles device discovery.
   *
   * This method overrides the default device discovery behavior to submit a discovery job specific to Haystack devices.
   *
   * param cx The context in which the discovery action is being performed.
   * return The command artifact associated with the discovery action.
   * 
   */
  @Override
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    // The base discover runs first. Any job it set on the learn is then replaced by the job this
    // component's action returns.
    super.doDiscover(cx);
    BComponent comp = (BComponent)getManager().getCurrentValue();
    // The action is looked up by name. Without that slot nothing is submitted and null is
    // returned.
    Slot slot = comp.getSlot("submitDiscoveryJob");
    if (slot == null) return null;

    Action action = (Action)slot;
    // The slot is cast to an Action and invoked with a null argument. Its return value must be the
    // ord of the submitted job, or the cast throws.
    BOrd job = (BOrd)comp.invoke(action, null);
    getManager().getLearn().setJob(job);
    // Registering on the job's ord lets the manager receive the job's component events.
    getManager().registerForComponentEvents(getManager().getLearn().getJob());
    return null;
  }

  /**
   * Handles double-click events on table cells.
   * 
   * This method allows users to perform specific actions when they double-click on cells in the Haystack device table.
   *
   * param table The table where the double-click occurred.
   * param event The mouse event associated with the double-click.
   * param row The row index of the clicked cell.
   * param col The column index of the clicked cell.
   */
  @Override
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
    // Shortcuts columns handle their own double-clicks; every other column keeps the base
    // behaviour.
    if (mgrCol instanceof Shortcuts)
      ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
    else
      super.cellDoubleClicked(table, event, row, col);
  }
}
