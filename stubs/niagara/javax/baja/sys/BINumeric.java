// Stand-in for the Niagara framework interface javax.baja.sys.BINumeric, written from this module's callers.
package javax.baja.sys;

public interface BINumeric extends BIObject
{
  Type TYPE = Sys.loadType(BINumeric.class);
}
