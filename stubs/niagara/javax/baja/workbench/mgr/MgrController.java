// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrController, written from this module's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.workbench.BWbShell;

/** The manager's commands and user input. Discover is the subclasses' to fill in. */
public class MgrController
{
  private final BAbstractManager manager;

  public MgrController(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  public CommandArtifact doDiscover(Context cx) throws Exception { return null; }

  /** Opens the row's component. */
  public void cellDoubleClicked(BMgrTable table, BMouseEvent event, int row, int col)
  {
    BComponent c = table.getComponentAt(row);
    BWbShell shell = manager.getWbShell();
    if (shell != null) shell.hyperlink(new HyperlinkInfo(c.getNavOrd(), event));
  }
}
