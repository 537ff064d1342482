// Stand-in for the Niagara framework interface javax.baja.tag.Relation, written from this module's callers.
package javax.baja.tag;

public interface Relation
{
  Id getId();
  Entity getEndpoint();
  boolean isOutbound();

  default boolean isInbound() { return !isOutbound(); }
}
