// Stand-in for the Niagara framework class javax.baja.sys.Slot, written from this module's callers.
package javax.baja.sys;

public abstract class Slot
{
  String name;
  int flags;
  BFacets facets;
  final boolean frozen;
  final Class<?> owner;

  Slot(String name, int flags, BFacets facets, boolean frozen)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.frozen = frozen;
    this.owner = frozen ? StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
      .walk(st -> st.map(StackWalker.StackFrame::getDeclaringClass)
        .filter(c -> c != Slot.class && c.getSuperclass() != Slot.class && c != BComplex.class).findFirst().orElse(null)) : null;
  }

  public String getName() { if (name == null && owner != null) BComplex.frozenSlots(owner); return name; }
  /**
   * Gives the raw slot name. Niagara resolves display names through lexicons and unescapes the
   * name.
   */
  public String getDisplayName(Context cx) { return name; }
  public BFacets getFacets() { return facets; }
  public boolean isFrozen() { return frozen; }
  public boolean isDynamic() { return !frozen; }

  public boolean isProperty() { return this instanceof Property; }
  public boolean isAction() { return this instanceof Action; }

  public String toString() { return getName(); }
}
