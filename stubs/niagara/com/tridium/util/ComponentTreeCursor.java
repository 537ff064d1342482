// Stand-in for the Niagara framework class com.tridium.util.ComponentTreeCursor, written from this module's callers.
package com.tridium.util;

import java.util.ArrayDeque;
import java.util.Deque;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/** Walks the subtree below root, depth first (root itself excluded). */
public class ComponentTreeCursor
{
  private final Deque<BComponent> stack = new ArrayDeque<>();
  private final Type type;
  private BComponent current;

  public ComponentTreeCursor(BComponent root, Context cx) { this(root, null, cx); }

  /** Only components of the type (when given) are visited. */
  public ComponentTreeCursor(BComponent root, Type type, Context cx)
  {
    this.type = type;
    push(root);
  }

  private void push(BComponent c)
  {
    BComponent[] kids = c.getChildComponents();
    for (int i = kids.length - 1; i >= 0; i--) stack.push(kids[i]);
  }

  public boolean next()
  {
    while (!stack.isEmpty())
    {
      current = stack.pop();
      push(current);
      if (type == null || current.getType().is(type)) return true;
    }
    current = null;
    return false;
  }

  /** Moves to the next component of the class. */
  public boolean next(Class<?> cls)
  {
    while (next()) if (cls.isInstance(current)) return true;
    return false;
  }

  public BComponent get() { return current; }
}
