// Stand-in for the Niagara framework class javax.baja.job.BJob, written from this module's callers.
package javax.baja.job;

import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A job: submit() puts it under the station's BJobService and runs doRun on a thread of its own.
 * doRun may hand the work on; the job ends when success(), failed() or canceled() is called.
 */
public abstract class BJob extends BComponent
{
  private static final Logger logger = Logger.getLogger("baja.job");

  public static final Property jobState = newProperty(Flags.READONLY | Flags.TRANSIENT, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
  public static final Property startTime = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Action cancel = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BJob.class);
  public Type getType() { return TYPE; }

  private JobLog log = new JobLog();

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public int getProgress() { return getInt(progress); }
  public void setProgress(int v) { setInt(progress, v, null); }
  public void setStartTime(BAbsTime v) { set(startTime, v, null); }
  public void setEndTime(BAbsTime v) { set(endTime, v, null); }

  public void doCancel(Context cx)
  {
    if (!getJobState().isComplete()) setJobState(BJobState.canceling);
  }

  /** Mounts the job under the job service, runs it on its own thread and returns its ord. */
  public BOrd submit(Context cx)
  {
    BJobService.getService().add(getType().getTypeName() + "?", this);
    Thread t = new Thread(() -> run(cx), "Job:" + getName());
    t.setDaemon(true);
    t.start();
    return BOrd.make("station:|" + getHandleOrd());
  }

  public void run(Context cx)
  {
    setStartTime(Clock.time());
    setProgress(0);
    setJobState(BJobState.running);
    try { doRun(cx); }
    catch (Throwable t) { failed(t); }
  }

  public abstract void doRun(Context cx) throws Exception;

  public void progress(int percent) { setProgress(percent); }

  public JobLog log() { return log; }
  public void resetLog() { log = new JobLog(); }

  public void success() { log.success("Job succeeded"); end(BJobState.success); }
  public void canceled() { log.message("Job canceled"); end(BJobState.canceled); }

  public void failed(Throwable t)
  {
    log.failed("Job failed", t);
    logger.log(Level.WARNING, getType() + " failed", t);
    end(BJobState.failed);
  }

  private void end(BJobState state)
  {
    if (state == BJobState.success) setProgress(100);
    setEndTime(Clock.time());
    setJobState(state);
  }
}
