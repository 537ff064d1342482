// Stand-in for the Niagara framework class javax.baja.sys.BValue, written from this module's callers.
package javax.baja.sys;

public abstract class BValue extends BObject
{
  public static final Type TYPE = Sys.loadType(BValue.class);

  public BValue newCopy() { return this; }
  public BValue newCopy(boolean exact) { return newCopy(); }
}
