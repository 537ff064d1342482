// Stand-in for the Niagara framework class javax.baja.driver.ui.device.BDeviceManager, written from this module's callers.
package javax.baja.driver.ui.device;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

/** Manager of the devices under a network. */
public class BDeviceManager extends BAbstractManager
{
  public static final Type TYPE = Sys.loadType(BDeviceManager.class);
  public Type getType() { return TYPE; }

  protected MgrController makeController() { return new DeviceController(this); }
  protected MgrModel makeModel() { return new DeviceModel(this); }
  protected MgrState makeState() { return new DeviceState(); }
}
