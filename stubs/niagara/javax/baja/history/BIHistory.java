// Stand-in for the Niagara framework interface javax.baja.history.BIHistory, written from this module's callers.
package javax.baja.history;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIHistory extends BIObject {
  Type TYPE = Sys.loadType(BIHistory.class);

  BHistoryId getId();

  BHistoryConfig getConfig();
}
