// Stand-in for the Niagara framework class javax.baja.control.BBooleanWritable, written from this module's callers.
package javax.baja.control;

import javax.baja.control.util.BBooleanOverride;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A writable Boolean point: levels in1..in16 and fallback; override is level 8, emergency level 1, set the fallback. */
public class BBooleanWritable extends BBooleanPoint {
  /**
   * This stub declares only the sixteen levels, fallback and overrideExpiration, while the Niagara
   * BBooleanWritable also has minActiveTime and minInactiveTime; out here switches as soon as the
   * winning level changes, with no minimum on or off time.
   */
  public static final Property in1 = level(), in2 = level(), in3 = level(), in4 = level(), in5 = level(), in6 = level(),
      in7 = level(), in8 = level(), in9 = level(), in10 = level(), in11 = level(), in12 = level(),
      in13 = level(), in14 = level(), in15 = level(), in16 = level(), fallback = level();
  public static final Property overrideExpiration = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  private static Property level() {
    BStatusBoolean v = new BStatusBoolean();
    v.setStatus(BStatus.nullStatus);
    return newProperty(0, v, null);
  }

  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
  public Type getType() { return TYPE; }

  public boolean isWritable() { return true; }

  public static final Action emergencyActive = newAction(0, null);
  public static final Action emergencyInactive = newAction(0, null);
  public static final Action emergencyAuto = newAction(0, null);
  public static final Action active = newAction(0, new BBooleanOverride(true), null);
  public static final Action inactive = newAction(0, new BBooleanOverride(false), null);
  public static final Action auto = newAction(0, null);
  public static final Action set = newAction(0, BBoolean.FALSE, null);

  public void doEmergencyActive() { setLevel(1, BBoolean.TRUE); }
  public void doEmergencyInactive() { setLevel(1, BBoolean.FALSE); }
  public void doEmergencyAuto() { setLevel(1, null); }
  public void doActive(BBooleanOverride o) { override(BBoolean.TRUE, o); }
  public void doInactive(BBooleanOverride o) { override(BBoolean.FALSE, o); }
  public void doAuto() { override(null, null); }
  public void doSet(BBoolean v) { setLevel(17, v); }
}
