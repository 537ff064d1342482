/*
 * Handles actions in the point manager. Discovery runs the base handler, then invokes the current
 * component's submitDiscoveryJob action and gives the returned job ord to the learn. Double-clicks
 * on a Shortcuts column go to that column rather than to the default handler.
 */
package com.galvito.haystack.ui;

import javax.baja.driver.ui.point.PointController;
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
 * Controller for Haystack points
 *
 */
public class HaystackPointController extends PointController
{

  public HaystackPointController(BHaystackPointManager mgr)
  {
    super(mgr);
  }
  
  @Override
  public CommandArtifact doDiscover(Context cx) throws Exception
  {
    super.doDiscover(cx);
    BComponent comp = (BComponent)getManager().getCurrentValue();
    // A component without a submitDiscoveryJob slot starts no Haystack job, and null is returned
    // after the base discovery has run.
    Slot slot = comp.getSlot("submitDiscoveryJob");
    if (slot == null) return null;

    Action action = (Action)slot;
    BOrd job = (BOrd)comp.invoke(action, null);
    getManager().getLearn().setJob(job);
    // Registering for the job's component events lets the manager receive events from that job.
    getManager().registerForComponentEvents(getManager().getLearn().getJob());
    return null;
  }

  @Override
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    MgrColumn mgrCol = table.columnIndexToMgrColumn(col);
    if (mgrCol instanceof Shortcuts)
      ((Shortcuts)mgrCol).cellDoubleClicked(table, event, row, col);
    else
      super.cellDoubleClicked(table, event, row, col);
  }
}
