// Stand-in for the Niagara framework interface javax.baja.tag.Tags, written from this module's callers.
package javax.baja.tag;

import java.util.Collection;
import java.util.Optional;
import javax.baja.data.BIDataValue;

public interface Tags
{
  Optional<BIDataValue> get(Id id);
  Collection<Tag> getAll();
  boolean contains(Id id);
  void set(Tag tag);
  boolean removeAll(Id id);

  default BIDataValue set(Id id, BIDataValue value) { set(new Tag(id, value)); return value; }
  default boolean isEmpty() { return getAll().isEmpty(); }
}
