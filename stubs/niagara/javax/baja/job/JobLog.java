// Stand-in for the Niagara framework class javax.baja.job.JobLog, written from this module's callers.
package javax.baja.job;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BAbsTime;

/** The timestamped lines a job writes while it runs. */
public class JobLog
{
  private final List<String> items = new ArrayList<>();

  public synchronized void message(String msg) { add("message", msg); }
  public synchronized void success(String msg) { add("success", msg); }
  public synchronized void failed(String msg, Throwable t) { add("failed", t == null ? msg : msg + ": " + t); }

  private void add(String kind, String msg) { items.add(BAbsTime.now() + " " + kind + " " + msg); }

  public synchronized String toString() { return String.join("\n", items); }
}
