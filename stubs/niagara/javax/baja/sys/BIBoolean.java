// Stand-in for the Niagara framework interface javax.baja.sys.BIBoolean, written from this module's callers.
package javax.baja.sys;

public interface BIBoolean extends BIObject
{
  Type TYPE = Sys.loadType(BIBoolean.class);

  boolean getBoolean();
}
