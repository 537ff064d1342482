// Stand-in for the Niagara framework class javax.baja.ui.BCheckBox, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

public class BCheckBox extends BWidget
{
  public static final Topic actionPerformed = newTopic(0);

  public static final Type TYPE = Sys.loadType(BCheckBox.class);
  public Type getType() { return TYPE; }

  private String text;
  private boolean selected;

  public BCheckBox() { this("", false); }

  public BCheckBox(String text, boolean selected)
  {
    this.text = text;
    this.selected = selected;
  }

  public boolean getSelected() { return selected; }
  public boolean isSelected() { return selected; }
  /**
   * A plain field here; in Niagara, selected is a property whose changes notify links.
   */
  public void setSelected(boolean selected) { this.selected = selected; }
}
