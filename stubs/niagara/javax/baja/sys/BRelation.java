// Stand-in for the Niagara framework class javax.baja.sys.BRelation, written from this module's callers.
package javax.baja.sys;

import javax.baja.naming.BOrd;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;

/** A relation stored on its source component; sourceOrd names the other end (the endpoint). */
public class BRelation extends BStruct implements Relation
{
  public static final Property relationId = newProperty(0, "", null);
  public static final Property sourceOrd = newProperty(0, BOrd.NULL, null);

  public static final Type TYPE = Sys.loadType(BRelation.class);

  public BRelation() {}

  public BRelation(Id id, BOrd endpoint)
  {
    setString(relationId, id.getQName(), null);
    setSourceOrd(endpoint);
  }


  public Id getId() { return Id.newId(getString(relationId)); }
  public BOrd getSourceOrd() { return (BOrd)get(sourceOrd); }
  public void setSourceOrd(BOrd v) { set(sourceOrd, v, null); }

  public Entity getEndpoint()
  {
    BOrd o = getSourceOrd();
    if (o == null || o.isNull()) return null;
    BObject e = o.get(getParentComponent());
    return e instanceof Entity ? (Entity)e : null;
  }

  public boolean isOutbound() { return true; }
}
