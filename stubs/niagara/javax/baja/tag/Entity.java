// Stand-in for the Niagara framework interface javax.baja.tag.Entity, written from this module's callers.
package javax.baja.tag;

import java.util.Optional;
import javax.baja.naming.BOrd;

public interface Entity
{
  Tags tags();
  Relations relations();
  Optional<BOrd> getOrdToEntity();
}
