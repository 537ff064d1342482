// Stand-in for the Niagara framework interface javax.baja.tag.Relations, written from this module's callers.
package javax.baja.tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface Relations
{
  Collection<Relation> getAll();

  Relation add(Id id, Entity endpoint);

  default Collection<Relation> getAll(Id id)
  {
    List<Relation> list = new ArrayList<>();
    for (Relation r : getAll()) if (r.getId().equals(id)) list.add(r);
    return list;
  }
}
