// Stand-in for the Niagara framework interface javax.baja.sys.Context, written from this module's callers.
package javax.baja.sys;

public interface Context
{
  Context NULL = new BasicContext("null");
  Context decoding = new BasicContext("decoding");

  default BFacets getFacets() { return BFacets.NULL; }
}
