// Stand-in for the Niagara framework class javax.baja.nre.util.Array, written from this module's callers.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

/** A growable list that trims to an array of its element class. */
public class Array<T>
{
  private final Class<?> cls;
  private final List<T> list = new ArrayList<>();

  public Array(Class<?> cls) { this.cls = cls; }

  public void add(T item) { list.add(item); }
  public boolean isEmpty() { return list.isEmpty(); }

  @SuppressWarnings("unchecked")
  public T[] trim() { return list.toArray((T[])java.lang.reflect.Array.newInstance(cls, list.size())); }
}
