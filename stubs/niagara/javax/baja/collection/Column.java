// Stand-in for the Niagara framework class javax.baja.collection.Column, written from this module's callers.
package javax.baja.collection;

import javax.baja.sys.Context;

/** A named table column; the display name is a plain identifier (the alias or the last path segment). */
public class Column
{
  public Column(String name, String displayName)
  {
    this.name = name;
    this.displayName = displayName;
  }

  public String getName() { return name; }
  public String getDisplayName(Context cx) { return displayName; }
  public String toString() { return name; }

  private final String name;
  private final String displayName;
}
