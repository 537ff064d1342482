// Stand-in for the Niagara framework class javax.baja.control.BControlPoint, written from this module's callers.
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.control.util.BOverride;
import javax.baja.status.BIStatus;
import javax.baja.status.BIStatusValue;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A control point. A read-only point's out follows its proxy extension's read value. A writable
 * point's out is its highest-priority non-null level (in1..in16, then fallback as level 17), else
 * the proxy's read value, else null. A proxy in fault or down passes that status to out. Each out
 * change calls onExecute on every BPointExtension child.
 */
public abstract class BControlPoint extends BComponent implements BIStatus, BIStatusValue {
  public static final Property facets = newProperty(0, BFacets.DEFAULT, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

  public static final Type TYPE = Sys.loadType(BControlPoint.class);
  public Type getType() { return TYPE; }

  public BFacets getFacets() { return (BFacets) get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt) get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

  public BStatusValue getOut() { return (BStatusValue) get("out"); }
  public BStatusValue getOutStatusValue() { return getOut(); }
  public BStatusValue getStatusValue() { return getOut(); }
  public BStatus getStatus() { return getOut().getStatus(); }

  public boolean isWritable() { return false; }

  /** 1..17 for the level driving out, 0 when out comes from the proxy's read value. */
  public int getActiveLevel() { return activeLevel; }

  public synchronized void execute(Context cx) {
    BStatusValue v = null;
    int level = 0;
    for (int i = 1; isWritable() && i <= 17 && v == null; i++) {
      BStatusValue in = (BStatusValue) get(levelName(i));
      if (!in.getStatus().isNull()) { v = in; level = i; }
    }
    BAbstractProxyExt ext = getProxyExt();
    boolean bound = !(ext instanceof BNullProxyExt);
    if (v == null && bound) v = ext.getReadValue();
    if (v == null && !isWritable()) return;
    BStatusValue n = (BStatusValue) (v != null ? v : getOut()).newCopy();
    if (v == null) n.setStatus(BStatus.nullStatus);
    if (bound && (ext.getStatus().isFault() || ext.getStatus().isDown())) n.setStatus(ext.getStatus());
    activeLevel = level;
    BStatusValue old = getOut();
    if (n.getStatus().equals(old.getStatus()) && n.getValueValue().equals(old.getValueValue())) return;
    set(getProperty("out"), n, cx);
    for (BComponent k : getChildComponents())
      if (k instanceof BPointExtension) ((BPointExtension) k).onExecute(n, cx);
  }

  public void started() throws Exception {
    super.started();
    execute(null);
  }

  public void changed(Property p, Context cx) {
    super.changed(p, cx);
    String n = p.getName();
    if (isWritable() && (n.equals("fallback") || n.matches("in\\d+"))) execute(cx);
  }

  protected static String levelName(int level) { return level == 17 ? "fallback" : "in" + level; }

  /** Sets a writable level (17 = fallback) to the value with status ok, or to null status for null. */
  protected void setLevel(int level, BValue value) {
    BStatusValue sv = (BStatusValue) get(levelName(level)).newCopy();
    if (value == null) sv.setStatus(BStatus.nullStatus);
    else { sv.setValueValue(value); sv.setStatus(BStatus.ok); }
    set(levelName(level), sv);
  }

  /** Level 8 override (null releases it); a positive duration schedules the release. */
  protected void override(BValue value, BOverride o) {
    setLevel(8, value);
    long ms = o == null ? 0 : o.getDuration().getMillis();
    set("overrideExpiration", ms > 0 ? BAbsTime.now().add(o.getDuration()) : BAbsTime.NULL);
    if (expiry != null) expiry.cancel();
    expiry = ms > 0 ? Clock.schedule(this, o.getDuration(), getAction("auto"), null) : null;
  }

  private volatile int activeLevel;
  private Clock.Ticket expiry;
}
