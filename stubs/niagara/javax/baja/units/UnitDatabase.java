// Stand-in for the Niagara framework class javax.baja.units.UnitDatabase, written from this module's callers.
package javax.baja.units;

import java.util.ArrayList;
import java.util.List;

/** A small table of common units, grouped by quantity. */
public final class UnitDatabase
{
  private static final UnitDatabase DEFAULT = new UnitDatabase();

  private final List<Quantity> quantities = new ArrayList<>();

  /**
   * A fixed, small table here, whereas Niagara's default database holds far more units. Each of
   * these units has only a name and a symbol, with no dimension, scale or offset for converting
   * between units.
   */
  private UnitDatabase()
  {
    add("temperature", "fahrenheit", "°F", "celsius", "°C", "kelvin", "K");
    add("dimensionless", "percent", "%", "percent relative humidity", "%RH", "parts per million", "ppm");
    add("power", "watt", "W", "kilowatt", "kW", "megawatt", "MW", "horsepower", "hp");
    add("energy", "watt hour", "W-hr", "kilowatt hour", "kW-hr", "megawatt hour", "MW-hr",
        "ton refrigeration hour", "tR-hr", "kilo btu", "kBtu");
    add("apparent power", "kilovolt ampere", "kVA");
    add("reactive power", "kilovolt ampere reactive", "kvar");
    add("electric potential", "volt", "V", "kilovolt", "kV");
    add("electric current", "ampere", "A", "milliampere", "mA");
    add("frequency", "hertz", "Hz");
    add("pressure", "pascal", "Pa", "kilopascal", "kPa", "pounds per square inch", "psi",
        "inches of water", "in/wc", "bar", "bar");
    add("volumetric flow", "cubic feet per minute", "cfm", "gallons per minute", "gpm", "liters per second", "L/s");
    add("volume", "liter", "L", "gallon", "gal", "fluid ounce", "fl oz", "cubic meter", "m³");
    add("time", "millisecond", "ms", "second", "s", "minute", "min", "hour", "h", "day", "day");
    add("length", "meter", "m", "foot", "ft", "inch", "in");
    add("speed", "meters per second", "m/s", "feet per minute", "fpm");
    add("cooling power", "ton refrigeration", "tR");
  }

  private void add(String quantity, String... nameSymbols)
  {
    BUnit[] units = new BUnit[nameSymbols.length / 2];
    for (int i = 0; i < units.length; i++) units[i] = new BUnit(nameSymbols[2 * i], nameSymbols[2 * i + 1]);
    quantities.add(new Quantity(quantity, units));
  }

  public static UnitDatabase getDefault() { return DEFAULT; }

  public Quantity[] getQuantities() { return quantities.toArray(new Quantity[0]); }

  /** The unit with this name or symbol, or null. */
  public BUnit getUnit(String nameOrSymbol)
  {
    for (Quantity q : quantities)
      for (BUnit u : q.units)
        if (u.getUnitName().equals(nameOrSymbol) || u.getSymbol().equals(nameOrSymbol)) return u;
    return null;
  }

  public static final class Quantity
  {
    private final String name;
    private final BUnit[] units;

    Quantity(String name, BUnit[] units)
    {
      this.name = name;
      this.units = units;
    }

    public String getName() { return name; }
    public BUnit[] getUnits() { return units.clone(); }
  }
}
