// Stand-in for the Niagara framework interface javax.baja.util.IFuture, written from this module's callers.
package javax.baja.util;

/** What a post of an action may hand back; the module's posts return null. */
public interface IFuture
{
}
