// Stand-in for the Niagara framework class javax.baja.ui.BWidget, written from this module's callers.
package javax.baja.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.Topic;

/**
 * A widget is a component; nothing is displayed. Widgets link to each other directly (they are not
 * mounted in a station): a topic fired on a source widget invokes the linked action or sets the
 * linked property on the target.
 */
public class BWidget extends BComponent
{
  public static final Type TYPE = Sys.loadType(BWidget.class);
  public Type getType() { return TYPE; }

  private boolean visible = true;
  private boolean enabled = true;
  private final List<Object[]> widgetLinks = new CopyOnWriteArrayList<>();

  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  public BWidget getParentWidget()
  {
    BComplex p = getParent();
    return p instanceof BWidget ? (BWidget)p : null;
  }

  /** Links sourceSlot of the source widget to targetSlot of this widget. */
  public BLink linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    ((BWidget)source).widgetLinks.add(new Object[] { sourceSlot, this, targetSlot });
    return new BLink(BOrd.NULL, sourceSlot.getName(), targetSlot.getName(), true);
  }

  public void fire(Topic t, BValue event, Context cx)
  {
    super.fire(t, event, cx);
    for (Object[] l : widgetLinks)
    {
      if (l[0] != t) continue;
      BWidget target = (BWidget)l[1];
      if (l[2] instanceof Action) target.invoke((Action)l[2], null, cx);
      else if (event != null) target.set((Property)l[2], event.newCopy(), cx);
    }
  }
}
