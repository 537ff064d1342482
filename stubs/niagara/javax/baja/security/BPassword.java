// Stand-in for the Niagara framework class javax.baja.security.BPassword, written from this module's callers.
package javax.baja.security;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPassword extends BSimple
{
  public static final BPassword DEFAULT = new BPassword("");
  public static final Type TYPE = Sys.loadType(BPassword.class);

  private final String value;

  private BPassword(String value) { this.value = value; }

  public static BPassword make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BPassword(s); }

  public Type getType() { return TYPE; }
  public String getValue() { return value; }
  public String getString() { return value; }
  /**
   * The plain text is written out as given here, whereas Niagara's BPassword writes an encoded
   * form.
   */
  public String encodeToString() { return value; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return value.isEmpty() ? "" : "********"; }
}
