// Stand-in for the Niagara framework class javax.baja.sys.BEnum, written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BEnum extends BSimple implements BIEnum, BIDataValue
{
  public static final Type TYPE = Sys.loadType(BEnum.class);

  public abstract int getOrdinal();
  public abstract String getTag();
  public abstract BEnumRange getRange();

  public String getDisplayTag(Context cx) { return javax.baja.naming.SlotPath.unescape(getTag()); }
  public boolean isActive() { return getOrdinal() != 0; }
  public BEnum getEnum() { return this; }
  public String toString(Context cx) { return getDisplayTag(cx); }
  public String toString() { return getTag(); }
}
