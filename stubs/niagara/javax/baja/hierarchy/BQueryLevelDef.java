// Stand-in for the Niagara framework class javax.baja.hierarchy.BQueryLevelDef, written from this module's callers.
package javax.baja.hierarchy;

import java.util.List;
import java.util.stream.Collectors;
import javax.baja.naming.BOrd;
import javax.baja.query.BQueryResult;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A level of the entities a NEQL query finds (e.g. "hs:equip"), in the parent element's subtree (the station at the root). */
public class BQueryLevelDef extends BLevelDef
{
  public static final Property query = newProperty(0, "", null);

  public static final Type TYPE = Sys.loadType(BQueryLevelDef.class);
  public Type getType() { return TYPE; }

  public String getQuery() { return getString(query); }
  public void setQuery(String v) { setString(query, v); }

  public BLevelElem[] getElements(BLevelElem parent, Context cx)
  {
    BObject base = parent.getEntityOrd().isNull() ? Sys.getStation() : parent.getEntityOrd().get();
    BQueryResult r = (BQueryResult)BOrd.make("neql:" + getQuery()).get(base, cx);
    List<BLevelElem> list = r.stream().map(e -> new BLevelElem(e.getOrdToEntity().get())).collect(Collectors.toList());
    return list.toArray(new BLevelElem[0]);
  }
}
