// Stand-in for the Niagara framework class javax.baja.driver.ui.device.DeviceState, written from this module's callers.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrState;

public class DeviceState extends MgrState
{
}
