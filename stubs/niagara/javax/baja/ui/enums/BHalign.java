// Stand-in for the Niagara framework class javax.baja.ui.enums.BHalign, written from this module's callers.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHalign extends BFrozenEnum
{
  public static final BHalign left = new BHalign(0);

  public static final Type TYPE = Sys.loadType(BHalign.class);
  public Type getType() { return TYPE; }

  private BHalign(int ordinal) { super(ordinal); }
}
