// Stand-in for the Niagara framework class javax.baja.hierarchy.BRelationLevelDef, written from this module's callers.
package javax.baja.hierarchy;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;

/**
 * A level of the entities related to the parent element's entity by relationId: with inbound, those
 * whose relation points at the parent (points with hs:equipRef below their equip), else its endpoints.
 */
public class BRelationLevelDef extends BLevelDef
{
  public static final Property relationId = newProperty(0, "hs:equipRef", null);
  public static final Property inbound = newProperty(0, true, null);

  public static final Type TYPE = Sys.loadType(BRelationLevelDef.class);
  public Type getType() { return TYPE; }

  public String getRelationId() { return getString(relationId); }
  public boolean getInbound() { return getBoolean(inbound); }

  public BLevelElem[] getElements(BLevelElem parent, Context cx)
  {
    List<BLevelElem> list = new ArrayList<>();
    if (parent.getEntityOrd().isNull()) return new BLevelElem[0];
    BComponent c = (BComponent)parent.getEntityOrd().get();
    Id id = Id.newId(getRelationId());
    for (Relation r : c.relations().getAll())
      if (r.getId().equals(id) && r.isInbound() == getInbound() && r.getEndpoint().getOrdToEntity().isPresent())
        list.add(new BLevelElem(r.getEndpoint().getOrdToEntity().get()));
    return list.toArray(new BLevelElem[0]);
  }
}
