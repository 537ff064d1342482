// Stand-in for the Niagara framework class javax.baja.sys.ServiceNotFoundException, written from this module's callers.
package javax.baja.sys;

public class ServiceNotFoundException extends RuntimeException
{
  public ServiceNotFoundException(String msg) { super(msg); }
}
