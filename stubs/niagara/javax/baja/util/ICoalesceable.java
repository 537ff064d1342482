// Stand-in for the Niagara framework interface javax.baja.util.ICoalesceable, written from this module's callers.
package javax.baja.util;

/** A queued item that a CoalesceQueue merges with a waiting item of an equal key. */
public interface ICoalesceable
{
  Object getCoalesceKey();
}
