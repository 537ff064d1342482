// Stand-in for the Niagara framework class javax.baja.driver.ui.point.PointController, written from this module's callers.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrController;

public class PointController extends MgrController
{
  public PointController(BPointManager manager) { super(manager); }
}
