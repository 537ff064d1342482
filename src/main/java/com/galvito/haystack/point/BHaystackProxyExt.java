package com.galvito.haystack.point;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.message.PointPollMessage;
import com.galvito.haystack.message.PointWriteMessage;
import com.galvito.haystack.util.BIHaystackPollable;
import com.galvito.haystack.util.MessageException;

import java.util.logging.Logger;

import javax.baja.driver.point.BProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HBool;
import org.projecthaystack.HDict;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;

/**
 * Proxy extension binding a control point to a point record of the remote Haystack server, named
 * by pointId. While running it is polled by the network's poll scheduler; each poll reads the
 * record through the device and puts its curVal and curStatus into the point. A writable point's
 * new value is written to the remote point at level 16 with pointWrite.
 */
public class BHaystackProxyExt extends BProxyExt implements BIHaystackPollable {

  //region Property "pointId"

  /** Id of the remote point record, as point discovery shows it (without the leading '@'). */
  public static final Property pointId = newProperty(0, "", null);

  public String getPointId() { return getString(pointId); }

  public void setPointId(String v) { setString(pointId, v, null); }

  //endregion Property "pointId"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackProxyExt.class);

  //endregion Type

  public BHaystackProxyExt() { }

  public BHaystackDevice getHaystackDevice() { return (BHaystackDevice)getDevice(); }

  ////////////////////////////////////////////////////////////////
  // Polling
  ////////////////////////////////////////////////////////////////

  @Override
  public void readSubscribed(Context cx) throws Exception {
    BHaystackNetwork net = getHaystackNetwork();
    if (net != null) net.getPollScheduler().subscribe(this);
  }

  @Override
  public void readUnsubscribed(Context cx) throws Exception {
    BHaystackNetwork net = getHaystackNetwork();
    if (net != null) net.getPollScheduler().unsubscribe(this);
  }

  /** Called by the poll scheduler: queues a normal poll on the driver. */
  public void poll() {
    BHaystackDevice device = getHaystackDevice();
    if (device != null) device.enqueue(new PointPollMessage(this, false));
  }

  public boolean shouldPoll() {
    return isRunning() && getParentPoint() != null;
  }

  /** Reads the remote record and reports its curVal and curStatus as the point's read value. */
  public void performPoll() throws Exception {
    HDict rec = getHaystackDevice().readById(getRemoteId());
    HVal kindVal = rec.get("kind", false);
    kind = kindVal instanceof HStr ? ((HStr)kindVal).val : null;

    BStatusValue sv = (BStatusValue)getParentPoint().getOut().newCopy();
    HVal cur = rec.get("curVal", false);
    BStatus st = toStatus(rec.get("curStatus", false));
    if (cur != null)
      sv.setValueValue(toBValue(cur, sv.getValueValue()));
    else if (st.isOk())
      st = BStatus.nullStatus;
    sv.setStatus(st);
    readOk(sv);
  }

  ////////////////////////////////////////////////////////////////
  // Writing
  ////////////////////////////////////////////////////////////////

  /** Called when the writable point's value changes: queues the write on the driver. */
  @Override
  public boolean write(Context cx) throws Exception {
    BHaystackDevice device = getHaystackDevice();
    if (device == null || getWriteValue() == null) return false;
    device.enqueue(new PointWriteMessage(this, cx));
    return true;
  }

  /** Writes the write value to the remote point, then reads the point back. */
  public void performWrite() throws Exception {
    BStatusValue v = getWriteValue();
    if (v == null) return;
    HVal val = toHVal(v.getValueValue(), kind);
    BHaystackDevice device = getHaystackDevice();
    synchronized (BHaystackDevice.syncWriteObj) {
      device.pointWrite(getRemoteId(), WRITE_LEVEL, "Niagara " + getParentPoint().toPathString(), val, null);
    }
    writeOk(v);
    device.enqueue(new PointPollMessage(this, true));
  }

  ////////////////////////////////////////////////////////////////
  // Support
  ////////////////////////////////////////////////////////////////

  public Logger getLogger() {
    if (log == null)
      log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType().getTypeName());
    return log;
  }

  private BHaystackNetwork getHaystackNetwork() {
    BHaystackDevice device = getHaystackDevice();
    return device == null ? null : device.getHaystackNetwork();
  }

  private HRef getRemoteId() throws MessageException {
    String id = getPointId().trim();
    if (id.startsWith("@")) id = id.substring(1);
    if (id.isEmpty()) throw new MessageException("No pointId set");
    return HRef.make(id);
  }

  /** Haystack curStatus to a Niagara status; a missing curStatus is ok. */
  private static BStatus toStatus(HVal v) {
    String s = v instanceof HStr ? ((HStr)v).val : "ok";
    switch (s) {
      case "ok": return BStatus.ok;
      case "down": case "remoteDown": return BStatus.down;
      case "disabled": case "remoteDisabled": return BStatus.disabled;
      case "stale": case "unknown": case "remoteUnknown": return BStatus.stale;
      default: return BStatus.fault;
    }
  }

  /** A remote value as a value of the same class as the point's current value. */
  private static BValue toBValue(HVal v, BValue current) throws MessageException {
    if (current instanceof BBoolean) {
      if (v instanceof HBool) return BBoolean.make(((HBool)v).val);
      if (v instanceof HNum) return BBoolean.make(((HNum)v).val != 0);
      return BBoolean.make(Boolean.parseBoolean(v.toString()));
    }
    if (current instanceof BString)
      return BString.make(v instanceof HStr ? ((HStr)v).val : v.toString());
    double d;
    if (v instanceof HNum) d = ((HNum)v).val;
    else if (v instanceof HBool) d = ((HBool)v).val ? 1 : 0;
    else {
      try { d = Double.parseDouble(v.toString()); }
      catch (NumberFormatException e) { throw new MessageException("Not a number: " + v.toZinc()); }
    }
    if (current instanceof BEnum) return BDynamicEnum.make((int)d);
    return BDouble.make(d);
  }

  /** A point value as the remote kind (Number, Bool or Str); without a kind, by the value's class. */
  private static HVal toHVal(BValue v, String kind) {
    if (kind == null)
      kind = v instanceof BBoolean ? "Bool" : v instanceof BString ? "Str" : "Number";
    switch (kind) {
      case "Bool":
        if (v instanceof BBoolean) return HBool.make(((BBoolean)v).getBoolean());
        if (v instanceof BString) return HBool.make(Boolean.parseBoolean(v.toString()));
        return HBool.make(number(v) != 0);
      case "Str":
        return HStr.make(v.toString());
      default:
        return HNum.make(number(v));
    }
  }

  private static double number(BValue v) {
    if (v instanceof BDouble) return ((BDouble)v).getDouble();
    if (v instanceof BBoolean) return ((BBoolean)v).getBoolean() ? 1 : 0;
    if (v instanceof BEnum) return ((BEnum)v).getOrdinal();
    return Double.parseDouble(v.toString());
  }

  /** The remote priority level written by this extension. */
  private static final int WRITE_LEVEL = 16;

  /** The remote point's kind tag from the last poll. */
  private volatile String kind;
  private Logger log;
}
