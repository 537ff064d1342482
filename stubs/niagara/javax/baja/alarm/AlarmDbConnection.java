// Stand-in for the Niagara framework class javax.baja.alarm.AlarmDbConnection, written from this module's callers.
package javax.baja.alarm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Cursor;
import javax.baja.util.BUuid;

/** A connection to the in-memory alarm database; records go in and come out as copies. */
public class AlarmDbConnection {
  AlarmDbConnection(BAlarmDatabase db) { this.db = db; }

  /** The stored record with this uuid, or null. */
  public BAlarmRecord getRecord(BUuid uuid) {
    synchronized (db.records) {
      BAlarmRecord r = db.records.get(uuid.toString());
      return r == null ? null : copy(r);
    }
  }

  public void append(BAlarmRecord rec) { update(rec); }

  /** Stores the record under its uuid, replacing any record with the same uuid. */
  public void update(BAlarmRecord rec) {
    synchronized (db.records) {
      db.records.put(rec.getUuid().toString(), copy(rec));
    }
  }

  /** Records with start <= timestamp <= end in time order; a null bound is open. */
  public Cursor<BAlarmRecord> timeQuery(BAbsTime start, BAbsTime end) {
    List<BAlarmRecord> out = new ArrayList<>();
    synchronized (db.records) {
      for (BAlarmRecord r : db.records.values()) {
        BAbsTime ts = r.getTimestamp();
        if ((start == null || !ts.isBefore(start)) && (end == null || !ts.isAfter(end))) out.add(copy(r));
      }
    }
    out.sort(Comparator.comparing(r -> r.getTimestamp().getMillis()));
    Iterator<BAlarmRecord> it = out.iterator();
    return new Cursor<BAlarmRecord>() {
      public boolean next() {
        cur = it.hasNext() ? it.next() : null;
        return cur != null;
      }

      public BAlarmRecord get() { return cur; }

      private BAlarmRecord cur;
    };
  }

  public void flush() {}

  public void close() {}

  private static BAlarmRecord copy(BAlarmRecord r) { return (BAlarmRecord) r.newCopy(); }

  private final BAlarmDatabase db;
}
