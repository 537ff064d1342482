// Stand-in for the Niagara framework class javax.baja.ui.BLabel, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLabel extends BWidget
{
  public static final Type TYPE = Sys.loadType(BLabel.class);
  public Type getType() { return TYPE; }

  private String text;

  public BLabel() { this(""); }
  public BLabel(String text) { this.text = text; }

}
