// Part of the Niagara stand-in: the Relations of a BComponent (its BRelation slots, and those pointing at it).
package javax.baja.sys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;
import javax.baja.tag.Relations;

final class ComponentRelations implements Relations
{
  private final BComponent c;

  ComponentRelations(BComponent c) { this.c = c; }

  public Collection<Relation> getAll()
  {
    List<Relation> list = new ArrayList<>();
    for (BRelation r : c.getComponentRelations()) list.add(r);
    BStation s = Sys.getStation();
    if (s != null && c.isMounted()) inbound(s, list);
    return list;
  }

  private void inbound(BComponent node, List<Relation> list)
  {
    for (BRelation r : node.getComponentRelations())
    {
      try { if (r.getEndpoint() != c) continue; }
      catch (RuntimeException e) { continue; }
      Id id = r.getId();
      list.add(new Relation()
      {
        public Id getId() { return id; }
        public Entity getEndpoint() { return node; }
        public boolean isOutbound() { return false; }
      });
    }
    for (BComponent k : node.getChildComponents()) inbound(k, list);
  }
}
