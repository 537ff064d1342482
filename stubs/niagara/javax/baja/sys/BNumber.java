// Stand-in for the Niagara framework class javax.baja.sys.BNumber, written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public abstract class BNumber extends BSimple implements BIDataValue, BINumeric
{
  public static final Type TYPE = Sys.loadType(BNumber.class);

  public abstract double getDouble();
  public int getInt() { return (int)getDouble(); }
  public long getLong() { return (long)getDouble(); }
  public float getFloat() { return (float)getDouble(); }
}
