// Stand-in for the Niagara framework class javax.baja.sys.BLink, written from this module's callers.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public class BLink extends BStruct
{
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);
  public static final Property enabled = newProperty(0, true, null);

  public static final Type TYPE = Sys.loadType(BLink.class);

  private volatile BComponent source;
  private volatile BComponent target;

  public BLink() {}

  public BLink(BOrd sourceOrd, String sourceSlot, String targetSlot, boolean enabled)
  {
    setSourceOrd(sourceOrd);
    setSourceSlotName(sourceSlot);
    setTargetSlotName(targetSlot);
    setEnabled(enabled);
  }


  public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
  public void setSourceOrd(BOrd v) { set(sourceOrd, v, null); }
  public String getSourceSlotName() { return getString(sourceSlotName); }
  public void setSourceSlotName(String v) { setString(sourceSlotName, v, null); }
  public String getTargetSlotName() { return getString(targetSlotName); }
  public void setTargetSlotName(String v) { setString(targetSlotName, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  /** Resolves the source (relative to the target) and hooks this link to it. */
  void activate(BComponent target)
  {
    deactivate();
    this.target = target;
    try
    {
      BObject s = getSourceOrd().get(target);
      if (s instanceof BComponent)
      {
        source = (BComponent)s;
        if (!source.knobs.contains(this)) source.knobs.add(this);
      }
    }
    catch (Exception e)
    {
      System.err.println("Link source not found: " + getSourceOrd() + " (" + e + ")");
    }
  }

  void deactivate()
  {
    if (source != null) source.knobs.remove(this);
    source = null;
  }

  /** Passes a source value or event to the target slot: an action is invoked, a property set. */
  void propagate(BValue v)
  {
    BComponent t = target;
    if (t == null || !getEnabled()) return;
    Slot slot = t.getSlot(getTargetSlotName());
    try
    {
      if (slot instanceof Action) t.invoke((Action)slot, v == null ? null : v.newCopy(), null);
      else if (slot instanceof Property && v != null) t.set((Property)slot, v.newCopy(), null);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }
}
