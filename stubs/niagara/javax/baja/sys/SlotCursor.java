// Stand-in for the Niagara framework class javax.baja.sys.SlotCursor, written from this module's callers.
package javax.baja.sys;

import java.util.List;

public class SlotCursor<T extends Slot> implements Cursor<T>
{
  private final BComplex owner;
  private final List<T> slots;
  private int index = -1;

  SlotCursor(BComplex owner, List<T> slots)
  {
    this.owner = owner;
    this.slots = slots;
  }

  public boolean next() { return ++index < slots.size(); }

  public T get() { return slots.get(index); }
}
