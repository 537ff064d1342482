// Stand-in for the Niagara framework class javax.baja.history.ext.BHistoryExt, written from this module's callers.
package javax.baja.history.ext;

import javax.baja.control.BControlPoint;
import javax.baja.control.BPointExtension;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.naming.BOrdList;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * History extension of a control point: on start it creates the history
 * "/<station>/<point name>" in the station's history database and records the point's out
 * (unless null); then it records out (value, status, time) on every change the point reports.
 */
public class BHistoryExt extends BPointExtension {
  public static final Type TYPE = Sys.loadType(BHistoryExt.class);
  public Type getType() { return TYPE; }

  /**
   * Unlike the real extension, which takes the history name and settings from its own properties,
   * this stub always names the history after the point.
   */
  public void started() throws Exception {
    super.started();
    BControlPoint point = getParentPoint();
    BHistoryRecord kind = toRecord(point.getOut());
    BHistoryConfig config = new BHistoryConfig(
        BHistoryId.make(Sys.getStation().getStationName(), point.getName()), kind.getType().getTypeSpec());
    config.setSource(BOrdList.make(getNavOrd()));
    config.setValueFacets(point.getFacets());
    conn = ((BHistoryService) Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null);
    history = conn.createHistory(config);
    if (!kind.getStatus().isNull()) conn.append(history, kind);
  }

  public void stopped() throws Exception {
    history = null;
    super.stopped();
  }

  /**
   * Each reported change is recorded here; the real class leaves when to record to its interval
   * and change-of-value subclasses.
   */
  public void onExecute(BStatusValue out, Context cx) {
    if (history != null) conn.append(history, toRecord(out));
  }

  private static BHistoryRecord toRecord(BStatusValue out) {
    BAbsTime now = BAbsTime.now();
    if (out instanceof BStatusNumeric)
      return new BNumericTrendRecord(now, ((BStatusNumeric) out).getValue(), out.getStatus());
    if (out instanceof BStatusBoolean)
      return new BBooleanTrendRecord(now, ((BStatusBoolean) out).getValue(), out.getStatus());
    if (out instanceof BStatusEnum)
      return new BEnumTrendRecord(now, ((BStatusEnum) out).getValue(), out.getStatus());
    return new BStringTrendRecord(now, ((BStatusString) out).getValue(), out.getStatus());
  }

  private HistorySpaceConnection conn;
  private BIHistory history;
}
