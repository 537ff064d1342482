// Stand-in for the Niagara framework interface javax.baja.tag.Relations, written from this module's callers.
package javax.baja.tag;

import java.util.Collection;

public interface Relations
{
  Collection<Relation> getAll();
}
