// Stand-in for the Niagara framework class javax.baja.sys.BSimple, written from this module's callers.
package javax.baja.sys;

import java.io.IOException;

public abstract class BSimple extends BValue
{
  public static final Type TYPE = Sys.loadType(BSimple.class);

  public abstract String encodeToString();

  public abstract BObject decodeFromString(String s) throws IOException;

  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    return encodeToString().equals(((BSimple)o).encodeToString());
  }

  public int hashCode()
  {
    return encodeToString().hashCode();
  }

  public String toString(Context cx) { return toString(); }

  public String toString()
  {
    return encodeToString();
  }
}
