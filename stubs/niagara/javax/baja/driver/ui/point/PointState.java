// Stand-in for the Niagara framework class javax.baja.driver.ui.point.PointState, written from this module's callers.
package javax.baja.driver.ui.point;

import javax.baja.workbench.mgr.MgrState;

public class PointState extends MgrState
{
}
