// Stand-in for the Niagara framework class javax.baja.driver.ui.point.PointModel, written from this module's callers.
package javax.baja.driver.ui.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.point.BPointFolder;
import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrTypeInfo;
import javax.baja.workbench.mgr.folder.FolderModel;

/**
 * Lists the control points and point folders under the points extension (or a point folder). A
 * new control point gets a proxy extension of the device extension's getProxyExtType.
 */
public class PointModel extends FolderModel
{
  public PointModel(BPointManager manager) { super(manager, BPointFolder.TYPE); }

  public Type[] getIncludeTypes() { return new Type[] { BControlPoint.TYPE, BPointFolder.TYPE }; }

  public BComponent newInstance(MgrTypeInfo type)
  {
    BComponent c = super.newInstance(type);
    Object v = getManager().getCurrentValue();
    BPointDeviceExt ext = v instanceof BPointFolder ? ((BPointFolder)v).getDeviceExt() : (BPointDeviceExt)v;
    if (c instanceof BControlPoint) ((BControlPoint)c).setProxyExt((BAbstractProxyExt)ext.getProxyExtType().getInstance());
    return c;
  }
}
