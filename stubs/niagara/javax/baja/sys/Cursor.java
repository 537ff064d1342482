// Stand-in for the Niagara framework interface javax.baja.sys.Cursor, written from this module's callers.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public interface Cursor<E> extends AutoCloseable
{
  boolean next();
  E get();

  default void close() {}

  /** The remaining elements. */
  default Stream<E> stream()
  {
    List<E> list = new ArrayList<>();
    while (next()) list.add(get());
    return list.stream();
  }
}
