// Stand-in for the Niagara framework class javax.baja.ui.BTextField, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTextField extends BWidget
{
  public static final Type TYPE = Sys.loadType(BTextField.class);
  public Type getType() { return TYPE; }

  private String text = "";
  private int visibleColumns;

  public String getText() { return text; }
  public void setText(String text) { this.text = text; }
  public void setVisibleColumns(int columns) { visibleColumns = columns; }
}
