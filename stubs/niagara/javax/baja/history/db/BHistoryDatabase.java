// Stand-in for the Niagara framework class javax.baja.history.db.BHistoryDatabase, written from this module's callers.
package javax.baja.history.db;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import javax.baja.history.BHistory;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryDevice;
import javax.baja.history.BHistoryId;
import javax.baja.history.BIHistory;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** In-memory history database: histories by id, each holding its records. */
public class BHistoryDatabase extends BComponent {
  public static final Type TYPE = Sys.loadType(BHistoryDatabase.class);
  public Type getType() { return TYPE; }

  public HistorySpaceConnection getConnection(Context cx) { return new HistorySpaceConnection(this); }

  public synchronized BIHistory[] getHistories() { return histories.values().toArray(new BIHistory[0]); }

  public synchronized BIHistory getHistory(BHistoryId id) { return histories.get(id); }

  public synchronized BIHistory createHistory(BHistoryConfig config) {
    return histories.computeIfAbsent(config.getId(), k -> new BHistory((BHistoryConfig) config.newCopy()));
  }

  /** One device per distinct device name, in the order the histories were created. */
  public synchronized BHistoryDevice[] listDevices() {
    Set<String> names = new LinkedHashSet<>();
    for (BHistoryId id : histories.keySet()) names.add(id.getDeviceName());
    return names.stream().map(BHistoryDevice::new).toArray(BHistoryDevice[]::new);
  }

  private final Map<BHistoryId, BIHistory> histories = new LinkedHashMap<>();
}
