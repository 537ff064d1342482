// Stand-in for the Niagara framework class javax.baja.sys.BString, written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public final class BString extends BSimple implements BIDataValue
{
  public static final BString DEFAULT = new BString("");
  public static final Type TYPE = Sys.loadType(BString.class);

  private final String value;

  private BString(String value) { this.value = value; }

  public static BString make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BString(s); }

  public Type getType() { return TYPE; }
  public String getString() { return value; }
  public String encodeToString() { return value; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString(Context cx) { return value; }
  public String toString() { return value; }
}
