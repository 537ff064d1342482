// Stand-in for the Niagara framework interface javax.baja.tag.SmartTagDictionary, written from this module's callers.
package javax.baja.tag;

import java.util.Collection;
import java.util.Iterator;

public interface SmartTagDictionary
{
  String getNamespace();
  Iterator<TagInfo> getTags();
  Iterator<RelationInfo> getRelations();

  /** The tags this dictionary implies on the entity. */
  Collection<Tag> getAllImpliedTags(Entity e);
}
