// Stand-in for the Niagara framework class javax.baja.hierarchy.BLevelElem, written from this module's callers.
package javax.baja.hierarchy;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Tags;

/** An element of a resolved hierarchy, standing for one entity (by ord); its tags are the entity's. The root has none. */
public class BLevelElem extends BComponent
{
  public static final Property entityOrd = newProperty(0, BOrd.NULL, null);

  public static final Type TYPE = Sys.loadType(BLevelElem.class);
  public Type getType() { return TYPE; }

  public BLevelElem() {}

  public BLevelElem(BOrd ord) { set(entityOrd, ord); }

  public BOrd getEntityOrd() { return (BOrd)get(entityOrd); }

  public Tags tags() { return getEntityOrd().isNull() ? super.tags() : ((BComponent)getEntityOrd().get()).tags(); }
}
