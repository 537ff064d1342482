// Stand-in for the Niagara framework class javax.baja.hierarchy.BLevelDef, written from this module's callers.
package javax.baja.hierarchy;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** One level of a hierarchy: the elements it gives below a parent element. */
public abstract class BLevelDef extends BComponent
{
  public static final Type TYPE = Sys.loadType(BLevelDef.class);
  public Type getType() { return TYPE; }

  public abstract BLevelElem[] getElements(BLevelElem parent, Context cx);
}
