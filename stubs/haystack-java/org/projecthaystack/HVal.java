// Stand-in for haystack-java's org.projecthaystack.HVal, written from this module's callers.
package org.projecthaystack;

/** Base of every Haystack value; equality and hashing follow the Zinc text. */
public abstract class HVal {
  public abstract String toZinc();

  public String toString() { return toZinc(); }

  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && ((HVal) o).toZinc().equals(toZinc());
  }

  public int hashCode() { return toZinc().hashCode(); }
}
