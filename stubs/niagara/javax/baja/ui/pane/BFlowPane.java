// Stand-in for the Niagara framework class javax.baja.ui.pane.BFlowPane, written from this module's callers.
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

/** A pane whose children are the widgets it lays out in a row (add(null, widget)). */
public class BFlowPane extends BWidget
{
  public static final Type TYPE = Sys.loadType(BFlowPane.class);
  public Type getType() { return TYPE; }

  private BHalign halign;

  public BFlowPane() { this(BHalign.left); }
  public BFlowPane(BHalign halign) { this.halign = halign; }
}
