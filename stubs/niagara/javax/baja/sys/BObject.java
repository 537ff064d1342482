// Stand-in for the Niagara framework class javax.baja.sys.BObject, written from this module's callers.
package javax.baja.sys;

public abstract class BObject implements BIObject
{
  public static final Type TYPE = Sys.loadType(BObject.class);

  public Type getType() { return Sys.loadType(getClass()); }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public BSimple asSimple() { return (BSimple)this; }
  public BComponent asComponent() { return (BComponent)this; }

  public String toString(Context cx) { return toString(); }
}
