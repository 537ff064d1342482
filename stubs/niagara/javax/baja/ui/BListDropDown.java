// Stand-in for the Niagara framework class javax.baja.ui.BListDropDown, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/** A drop-down whose value is the item selected in its list. */
public class BListDropDown extends BDropDown
{
  public static final Topic listActionPerformed = newTopic(0);

  public static final Type TYPE = Sys.loadType(BListDropDown.class);
  public Type getType() { return TYPE; }

  public Object getSelectedItem() { return getList().getSelectedItem(); }
  public void setSelectedItem(Object item) { getList().setSelectedItem(item); }
}
