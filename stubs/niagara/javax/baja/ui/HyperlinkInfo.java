// Stand-in for the Niagara framework class javax.baja.ui.HyperlinkInfo, written from this module's callers.
package javax.baja.ui;

import javax.baja.naming.BOrd;
import javax.baja.ui.event.BMouseEvent;

public class HyperlinkInfo
{
  private final BOrd ord;
  private final BMouseEvent event;

  public HyperlinkInfo(BOrd ord, BMouseEvent event)
  {
    this.ord = ord;
    this.event = event;
  }

  public BOrd getOrd() { return ord; }
}
