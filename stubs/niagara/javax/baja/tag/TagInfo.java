// Stand-in for the Niagara framework interface javax.baja.tag.TagInfo, written from this module's callers.
package javax.baja.tag;

public interface TagInfo
{
  String getName();
}
