// Stand-in for the Niagara framework class javax.baja.alarm.BAckState, written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Frozen enum: the acknowledgement state of an alarm. */
public final class BAckState extends BFrozenEnum {
  public static final int UNACKED = 0;
  public static final int ACKED = 1;
  public static final BAckState unacked = new BAckState(UNACKED);
  public static final BAckState acked = new BAckState(ACKED);

  public static final Type TYPE = Sys.loadType(BAckState.class);
  public Type getType() { return TYPE; }

  private BAckState(int ordinal) { super(ordinal); }
}
