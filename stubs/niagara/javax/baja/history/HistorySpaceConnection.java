// Stand-in for the Niagara framework class javax.baja.history.HistorySpaceConnection, written from this module's callers.
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;
import javax.baja.collection.BITable;
import javax.baja.collection.BListTable;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BAbsTime;

/** A connection to the in-memory history database. */
public class HistorySpaceConnection {
  public HistorySpaceConnection(BHistoryDatabase db) { this.db = db; }

  /** The history with this id, or null. */
  public BIHistory getHistory(BHistoryId id) { return db.getHistory(id); }

  /** Creates the history described by config, or returns the existing one with its id. */
  public BIHistory createHistory(BHistoryConfig config) { return db.createHistory(config); }

  /** Records with start <= timestamp <= end, in time order; a null bound is open. */
  public BITable<BHistoryRecord> timeQuery(BIHistory history, BAbsTime start, BAbsTime end) {
    List<BHistoryRecord> out = new ArrayList<>();
    List<BHistoryRecord> recs = ((BHistory) history).records;
    synchronized (recs) {
      for (BHistoryRecord r : recs) {
        BAbsTime ts = r.getTimestamp();
        if ((start == null || !ts.isBefore(start)) && (end == null || !ts.isAfter(end))) out.add(r);
      }
    }
    return new BListTable<>(out);
  }

  /** Timestamp of the newest record, BAbsTime.NULL when there is none. */
  public BAbsTime getLastTimestamp(BIHistory history) {
    List<BHistoryRecord> recs = ((BHistory) history).records;
    synchronized (recs) {
      return recs.isEmpty() ? BAbsTime.NULL : recs.get(recs.size() - 1).getTimestamp();
    }
  }

  /** Adds a record, kept in timestamp order. */
  public void append(BIHistory history, BHistoryRecord rec) {
    List<BHistoryRecord> recs = ((BHistory) history).records;
    synchronized (recs) {
      int i = recs.size();
      while (i > 0 && recs.get(i - 1).getTimestamp().isAfter(rec.getTimestamp())) i--;
      recs.add(i, rec);
    }
  }

  public void close() {}

  private final BHistoryDatabase db;
}
