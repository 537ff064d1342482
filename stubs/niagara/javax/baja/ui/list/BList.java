// Stand-in for the Niagara framework class javax.baja.ui.list.BList, written from this module's callers.
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A list of items with at most one selected; selecting an item not in the list clears the selection. */
public class BList extends BWidget
{
  public static final Type TYPE = Sys.loadType(BList.class);
  public Type getType() { return TYPE; }

  private final List<Object> items = new ArrayList<>();
  private int selected = -1;

  public void addItem(Object item) { items.add(item); }

  public Object getSelectedItem() { return selected < 0 ? null : items.get(selected); }
  public void setSelectedItem(Object item) { selected = items.indexOf(item); }
}
