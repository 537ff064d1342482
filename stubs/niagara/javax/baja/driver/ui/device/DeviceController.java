// Stand-in for the Niagara framework class javax.baja.driver.ui.device.DeviceController, written from this module's callers.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrController;

public class DeviceController extends MgrController
{
  public DeviceController(BDeviceManager manager) { super(manager); }
}
