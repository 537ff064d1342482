// Stand-in for the Niagara framework interface javax.baja.tag.RelationInfo, written from this module's callers.
package javax.baja.tag;

public interface RelationInfo
{
  String getName();
}
