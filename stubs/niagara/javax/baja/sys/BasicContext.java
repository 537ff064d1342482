// Stand-in for the Niagara framework class javax.baja.sys.BasicContext, written from this module's callers.
package javax.baja.sys;

public class BasicContext implements Context
{
  private final String name;
  private final BFacets facets;

  public BasicContext(String name) { this(name, BFacets.NULL); }
  public BasicContext(BFacets facets) { this("facets", facets); }

  BasicContext(String name, BFacets facets)
  {
    this.name = name;
    this.facets = facets;
  }

  public BFacets getFacets() { return facets; }
  public String toString() { return name; }
}
