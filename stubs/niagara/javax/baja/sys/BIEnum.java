// Stand-in for the Niagara framework interface javax.baja.sys.BIEnum, written from this module's callers.
package javax.baja.sys;

public interface BIEnum extends BIObject
{
  Type TYPE = Sys.loadType(BIEnum.class);

  BEnum getEnum();
  default BFacets getEnumFacets() { return BFacets.make("range", getEnum().getRange()); }
}
