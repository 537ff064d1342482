// Stand-in for the Niagara framework class javax.baja.job.BJobState, written from this module's callers.
package javax.baja.job;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Frozen enum: where a job is in its run. */
public final class BJobState extends BFrozenEnum
{
  public static final BJobState unknown = new BJobState(0);
  public static final BJobState running = new BJobState(1);
  public static final BJobState canceling = new BJobState(2);
  public static final BJobState canceled = new BJobState(3);
  public static final BJobState success = new BJobState(4);
  public static final BJobState failed = new BJobState(5);

  public static final Type TYPE = Sys.loadType(BJobState.class);
  public Type getType() { return TYPE; }

  private BJobState(int ordinal) { super(ordinal); }

  public boolean isComplete() { return this == canceled || this == success || this == failed; }
}
