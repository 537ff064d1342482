// Stand-in for the Niagara framework class javax.baja.driver.ui.device.DeviceModel, written from this module's callers.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.folder.FolderModel;

/** Lists the devices and device folders under the network. */
public class DeviceModel extends FolderModel
{
  public DeviceModel(BDeviceManager manager) { super(manager, BDeviceFolder.TYPE); }

  public Type[] getIncludeTypes() { return new Type[] { BDevice.TYPE, BDeviceFolder.TYPE }; }
}
