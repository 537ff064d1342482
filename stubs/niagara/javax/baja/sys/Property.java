// Stand-in for the Niagara framework class javax.baja.sys.Property, written from this module's callers.
package javax.baja.sys;

public final class Property extends Slot
{
  final BValue defaultValue;

  Property(String name, int flags, BValue defaultValue, BFacets facets, boolean frozen)
  {
    super(name, flags, facets, frozen);
    this.defaultValue = defaultValue;
  }

  public BValue getDefaultValue() { return defaultValue; }
  public Type getType() { return defaultValue == null ? BValue.TYPE : defaultValue.getType(); }
}
