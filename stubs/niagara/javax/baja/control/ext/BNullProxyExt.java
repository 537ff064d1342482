// Stand-in for the Niagara framework class javax.baja.control.ext.BNullProxyExt, written from this module's callers.
package javax.baja.control.ext;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The proxy extension of a point bound to no device. */
public class BNullProxyExt extends BAbstractProxyExt {
  public static final Type TYPE = Sys.loadType(BNullProxyExt.class);
  public Type getType() { return TYPE; }
}
