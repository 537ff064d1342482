// Stand-in for the Niagara framework class javax.baja.sys.BComponentEvent, written from this module's callers.
package javax.baja.sys;

public final class BComponentEvent extends BObject
{
  public static final int PROPERTY_CHANGED = 0;
  public static final int PROPERTY_ADDED = 1;
  public static final int PROPERTY_REMOVED = 2;
  public static final int TOPIC_FIRED = 5;
  public static final int FLAGS_CHANGED = 6;
  public static final int ACTION_INVOKED = 8;

  public static final Type TYPE = Sys.loadType(BComponentEvent.class);

  private final int id;
  private final BComponent source;
  private final Slot slot;
  private final BValue value;
  private final Context cx;

  public BComponentEvent(int id, BComponent source, Slot slot, BValue value, Context cx)
  {
    this.id = id;
    this.source = source;
    this.slot = slot;
    this.value = value;
    this.cx = cx;
  }

  public Type getType() { return TYPE; }
  public int getId() { return id; }
  public BComponent getSourceComponent() { return source; }
  public Slot getSlot() { return slot; }
  public String getSlotName() { return slot == null ? null : slot.getName(); }
  public BValue getValue() { return value; }
  public String toString() { return "event " + id + " " + getSlotName() + " on " + source.getSlotPath(); }
}
