// Stand-in for the Niagara framework class javax.baja.query.BQueryResult, written from this module's callers.
package javax.baja.query;

import java.util.List;
import java.util.stream.Stream;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;

/** The entities a NEQL query found, in tree order. */
public class BQueryResult extends BObject
{
  public static final Type TYPE = Sys.loadType(BQueryResult.class);
  public Type getType() { return TYPE; }

  public BQueryResult(List<Entity> entities) { this.entities = entities; }

  public Stream<Entity> stream() { return entities.stream(); }

  private final List<Entity> entities;
}
