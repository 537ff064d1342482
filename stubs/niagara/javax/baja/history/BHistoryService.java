// Stand-in for the Niagara framework class javax.baja.history.BHistoryService, written from this module's callers.
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station's history service; its database keeps the histories in memory. */
public class BHistoryService extends BComponent implements BIService {
  public static final Property database = newProperty(0, new BHistoryDatabase(), null);

  public static final Type TYPE = Sys.loadType(BHistoryService.class);
  public Type getType() { return TYPE; }

  public BHistoryDatabase getDatabase() { return (BHistoryDatabase) get(database); }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }

  public void serviceStarted() {}

  public void serviceStopped() {}
}
