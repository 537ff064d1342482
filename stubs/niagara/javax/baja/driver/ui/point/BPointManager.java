// Stand-in for the Niagara framework class javax.baja.driver.ui.point.BPointManager, written from this module's callers.
package javax.baja.driver.ui.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

/** Manager of the points under a device's points extension. */
public class BPointManager extends BAbstractManager
{
  public static final Type TYPE = Sys.loadType(BPointManager.class);
  public Type getType() { return TYPE; }

  protected MgrController makeController() { return new PointController(this); }
  protected MgrModel makeModel() { return new PointModel(this); }
  protected MgrState makeState() { return new PointState(); }
}
