// Stand-in for the Niagara framework class javax.baja.ui.BDialog, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDialog extends BWidget
{
  public static final Type TYPE = Sys.loadType(BDialog.class);
  public Type getType() { return TYPE; }

  /** Nothing is displayed, so there is no screen size to fit. */
  public void setScreenSizeToPreferredSize() {}
}
