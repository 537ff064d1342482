// Stand-in for haystack-java's org.projecthaystack.client.CallErrException, written from this module's callers.
package org.projecthaystack.client;

import org.projecthaystack.HGrid;

/** A server replied with an error grid; the grid is kept. */
public class CallErrException extends RuntimeException {
  public final HGrid grid;

  public CallErrException(HGrid grid) {
    super(grid.meta().has("dis") ? grid.meta().get("dis").toString() : "Server error");
    this.grid = grid;
  }
}
