// Stand-in for the Niagara framework class javax.baja.history.BHistory (an in-memory history), written from this module's callers.
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistory extends BObject implements BIHistory {
  public static final Type TYPE = Sys.loadType(BHistory.class);
  public Type getType() { return TYPE; }

  public BHistory(BHistoryConfig config) { this.config = config; }

  public BHistoryId getId() { return config.getId(); }

  public BHistoryConfig getConfig() { return config; }

  public String toString() { return getId().toString(); }

  /** Records in timestamp order; guarded by itself. */
  final List<BHistoryRecord> records = new ArrayList<>();
  private final BHistoryConfig config;
}
