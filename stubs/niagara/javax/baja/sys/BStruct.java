// Stand-in for the Niagara framework class javax.baja.sys.BStruct, written from this module's callers.
package javax.baja.sys;

public abstract class BStruct extends BComplex
{
  public static final Type TYPE = Sys.loadType(BStruct.class);
}
