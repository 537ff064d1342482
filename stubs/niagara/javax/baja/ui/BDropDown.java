// Stand-in for the Niagara framework class javax.baja.ui.BDropDown, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.list.BList;

/** Base of the drop-downs: a list of items to pick from. */
public abstract class BDropDown extends BWidget
{
  public static final Topic actionPerformed = newTopic(0);

  public static final Type TYPE = Sys.loadType(BDropDown.class);
  public Type getType() { return TYPE; }

  private final BList list = new BList();

  public BList getList() { return list; }
}
