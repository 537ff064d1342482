// Stand-in for the Niagara framework class javax.baja.workbench.BWbShell, written from this module's callers.
package javax.baja.workbench;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.HyperlinkInfo;

/** The Workbench window; a hyperlink makes its ord the active one (no view is shown). */
public class BWbShell extends BWidget
{
  public static final Type TYPE = Sys.loadType(BWbShell.class);
  public Type getType() { return TYPE; }

  private volatile BOrd activeOrd = BOrd.NULL;

  public void hyperlink(HyperlinkInfo info) { activeOrd = info.getOrd(); }
}
