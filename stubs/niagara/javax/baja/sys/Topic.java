// Stand-in for the Niagara framework class javax.baja.sys.Topic, written from this module's callers.
package javax.baja.sys;

public final class Topic extends Slot
{
  final Type eventType;

  Topic(String name, int flags, Type eventType, BFacets facets, boolean frozen)
  {
    super(name, flags, facets, frozen);
    this.eventType = eventType;
  }
}
