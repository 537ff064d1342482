// Stand-in for the Niagara framework class javax.baja.driver.ui.point.PointModel, written from this module's callers.
package javax.baja.driver.ui.point;

import javax.baja.control.BControlPoint;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.folder.FolderModel;

/** Lists the control points and point folders under the points extension. */
public class PointModel extends FolderModel
{
  public PointModel(BPointManager manager) { super(manager, BPointFolder.TYPE); }

  public Type[] getIncludeTypes() { return new Type[] { BControlPoint.TYPE, BPointFolder.TYPE }; }
}
