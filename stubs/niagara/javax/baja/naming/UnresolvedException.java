// Stand-in for the Niagara framework class javax.baja.naming.UnresolvedException, written from this module's callers.
package javax.baja.naming;

public class UnresolvedException extends RuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
}
