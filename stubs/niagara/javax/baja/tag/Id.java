// Stand-in for the Niagara framework class javax.baja.tag.Id, written from this module's callers.
package javax.baja.tag;

public final class Id
{
  private final String dictionary;
  private final String name;

  private Id(String dictionary, String name)
  {
    this.dictionary = dictionary;
    this.name = name;
  }

  public static Id newId(String dictionary, String name) { return new Id(dictionary == null ? "" : dictionary, name); }

  /** "dict:name"; a name without a dictionary has the empty dictionary. */
  public static Id newId(String qname)
  {
    int c = qname.indexOf(':');
    return c < 0 ? new Id("", qname) : new Id(qname.substring(0, c), qname.substring(c + 1));
  }

  public String getDictionary() { return dictionary; }
  public String getName() { return name; }
  public String getQName() { return dictionary.isEmpty() ? name : dictionary + ":" + name; }

  public boolean equals(Object o) { return o instanceof Id && ((Id)o).dictionary.equals(dictionary) && ((Id)o).name.equals(name); }
  public int hashCode() { return getQName().hashCode(); }
  public String toString() { return getQName(); }
}
