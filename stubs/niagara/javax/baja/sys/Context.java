// Stand-in for the Niagara framework interface javax.baja.sys.Context, written from this module's callers.
package javax.baja.sys;

public interface Context
{
  Context NULL = new BasicContext("null");
  Context decoding = new BasicContext("decoding");
  Context commit = new BasicContext("commit");
  Context copying = new BasicContext("copying");

  default BFacets getFacets() { return BFacets.NULL; }
  default BObject getFacet(String name) { return getFacets().get(name); }
}
