// Stand-in for the Niagara framework class javax.baja.hierarchy.BHierarchy, written from this module's callers.
package javax.baja.hierarchy;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A hierarchy: its BLevelDef children, in order, define its levels (resolved as "hierarchy:/<name>" too). */
public class BHierarchy extends BComponent
{
  public static final Type TYPE = Sys.loadType(BHierarchy.class);
  public Type getType() { return TYPE; }
}
