// Stand-in for the Niagara framework interface javax.baja.sys.BIService, written from this module's callers.
package javax.baja.sys;

public interface BIService extends BIObject
{
  Type TYPE = Sys.loadType(BIService.class);

  Type[] getServiceTypes();
  void serviceStarted() throws Exception;
  void serviceStopped() throws Exception;
}
