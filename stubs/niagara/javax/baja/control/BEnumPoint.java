// Stand-in for the Niagara framework class javax.baja.control.BEnumPoint, written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BIEnum;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A read-only enum point. */
public class BEnumPoint extends BControlPoint implements BIEnum {
  public static final Property out = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusEnum(), null);

  public static final Type TYPE = Sys.loadType(BEnumPoint.class);
  public Type getType() { return TYPE; }

  public BStatusEnum getOut() { return (BStatusEnum) get(out); }

  /** The out value, with the range from the "range" facet when there is one. */
  public BDynamicEnum getEnum() {
    BDynamicEnum e = getOut().getValue();
    Object r = getFacets().get("range");
    return r instanceof BEnumRange ? BDynamicEnum.make(e.getOrdinal(), (BEnumRange) r) : e;
  }
}
