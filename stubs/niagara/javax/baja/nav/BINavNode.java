// Stand-in for the Niagara framework interface javax.baja.nav.BINavNode, written from this module's callers.
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BINavNode extends BIObject
{
  Type TYPE = Sys.loadType(BINavNode.class);

  String getNavName();
  BINavNode getNavChild(String name);
  BINavNode[] getNavChildren();
  BOrd getNavOrd();
}
