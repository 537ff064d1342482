// Stand-in for the Niagara framework class javax.baja.util.Invocation, written from this module's callers.
package javax.baja.util;

import java.util.Arrays;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

/** A posted action: run() calls the target's handler directly (not posting it again). */
public class Invocation implements Runnable, ICoalesceable
{
  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;

  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target;
    this.action = action;
    this.arg = arg;
    this.cx = cx;
  }

  public BComponent getTarget() { return target; }
  public Action getAction() { return action; }

  public void run() { target.doInvoke(action, arg, cx); }

  /** The same action on the same target with an equal argument coalesces. */
  public Object getCoalesceKey() { return Arrays.asList(target, action, arg); }

  public String toString() { return "Invocation " + target.getType() + "." + action.getName(); }
}
