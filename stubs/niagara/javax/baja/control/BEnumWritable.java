// Stand-in for the Niagara framework class javax.baja.control.BEnumWritable, written from this module's callers.
package javax.baja.control;

import javax.baja.control.util.BEnumOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A writable Enum point: levels in1..in16 and fallback; override is level 8, emergency level 1, set the fallback. */
public class BEnumWritable extends BEnumPoint {
  public static final Property in1 = level(), in2 = level(), in3 = level(), in4 = level(), in5 = level(), in6 = level(),
      in7 = level(), in8 = level(), in9 = level(), in10 = level(), in11 = level(), in12 = level(),
      in13 = level(), in14 = level(), in15 = level(), in16 = level(), fallback = level();
  public static final Property overrideExpiration = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  private static Property level() {
    BStatusEnum v = new BStatusEnum();
    v.setStatus(BStatus.nullStatus);
    return newProperty(0, v, null);
  }

  public static final Type TYPE = Sys.loadType(BEnumWritable.class);
  public Type getType() { return TYPE; }

  public boolean isWritable() { return true; }

  public static final Action emergencyOverride = newAction(0, BDynamicEnum.DEFAULT, null);
  public static final Action emergencyAuto = newAction(0, null);
  public static final Action override = newAction(0, new BEnumOverride(), null);
  public static final Action auto = newAction(0, null);
  public static final Action set = newAction(0, BDynamicEnum.DEFAULT, null);

  public void doEmergencyOverride(BDynamicEnum v) { setLevel(1, v); }
  public void doEmergencyAuto() { setLevel(1, null); }
  public void doOverride(BEnumOverride o) { override(o.getValue(), o); }
  public void doAuto() { override(null, null); }
  public void doSet(BDynamicEnum v) { setLevel(17, v); }
}
