// Stand-in for haystack-java's org.projecthaystack.UnknownNameException, written from this module's callers.
package org.projecthaystack;

/** A checked lookup of a tag, column or record that is not there. */
public class UnknownNameException extends RuntimeException {
  public UnknownNameException(String msg) { super(msg); }
}
