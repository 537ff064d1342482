// Stand-in for the Niagara framework class javax.baja.sys.BServiceContainer, written from this module's callers.
package javax.baja.sys;

public class BServiceContainer extends BComponent
{
  public static final Type TYPE = Sys.loadType(BServiceContainer.class);

}
