// Stand-in for the Niagara framework class javax.baja.units.BUnit, written from this module's callers.
package javax.baja.units;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A unit of the UnitDatabase; encoded by its name, shown by its symbol. */
public final class BUnit extends BSimple implements BIDataValue
{
  public static final BUnit NULL = new BUnit("null", "");
  public static final BUnit DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BUnit.class);

  private final String name;
  private final String symbol;

  BUnit(String name, String symbol)
  {
    this.name = name;
    this.symbol = symbol;
  }

  /** The unit of the default database with this name or symbol. */
  public static BUnit getUnit(String nameOrSymbol)
  {
    BUnit u = UnitDatabase.getDefault().getUnit(nameOrSymbol);
    if (u == null) throw new IllegalArgumentException("Unknown unit: " + nameOrSymbol);
    return u;
  }

  public Type getType() { return TYPE; }
  public String getUnitName() { return name; }
  public String getSymbol() { return symbol; }
  public boolean isNull() { return this == NULL; }

  public String encodeToString() { return name; }
  public BObject decodeFromString(String s) { return s.equals("null") ? NULL : getUnit(s); }
  public String toString(Context cx) { return symbol; }
  public String toString() { return symbol; }
}
