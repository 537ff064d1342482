// Stand-in for the Niagara framework class javax.baja.job.BJobService, written from this module's callers.
package javax.baja.job;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BServiceContainer;
import javax.baja.sys.BStation;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The service the station's jobs live under while they run. */
public class BJobService extends BComponent implements BIService
{
  public static final Type TYPE = Sys.loadType(BJobService.class);
  public Type getType() { return TYPE; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() {}
  public void serviceStopped() {}

  /** The station's job service; one is added under Services (or the station) when missing. */
  public static synchronized BJobService getService()
  {
    try { return (BJobService)Sys.getService(TYPE); }
    catch (ServiceNotFoundException e)
    {
      BStation station = Sys.getStation();
      if (station == null) throw new IllegalStateException("No station running");
      BComponent parent = station;
      for (BComponent c : station.getChildComponents())
        if (c instanceof BServiceContainer) parent = c;
      BJobService svc = new BJobService();
      parent.add("JobService", svc);
      return svc;
    }
  }
}
