// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrLearn, written from this module's callers.
package javax.baja.workbench.mgr;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;

/**
 * The discovery side of a manager: the discovery job, the discovered roots (and their children),
 * the learn columns, and the hooks that turn a discovered object into a new or matched component.
 */
public class MgrLearn
{
  private final BAbstractManager manager;
  private MgrColumn[] columns;
  private Object[] roots = new Object[0];
  private BJob job;
  private BJob completed;

  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected MgrColumn[] makeColumns() { return new MgrColumn[0]; }

  public synchronized MgrColumn[] getColumns()
  {
    if (columns == null)
    {
      columns = makeColumns();
      for (MgrColumn c : columns) c.manager = manager;
    }
    return columns;
  }

  public void setJob(BOrd ord) { job = (BJob)ord.get(); }
  public BJob getJob() { return job; }

  public Object[] getRoots() { return roots; }
  public void updateRoots(Object[] roots) { this.roots = roots; }

  public BImage getIcon(Object discovered) { return null; }
  public boolean isDepthExpandable(int depth) { return false; }
  public boolean hasChildren(Object discovered) { return false; }
  public Object[] getChildren(Object discovered) { return new Object[0]; }
  public boolean isMatchable(Object discovered, BComponent db) { return false; }
  public boolean isExisting(Object discovered, BComponent db) { return false; }
  public MgrTypeInfo[] toTypes(Object discovered) { return new MgrTypeInfo[0]; }
  public void toRow(Object discovered, MgrEditRow row) throws Exception {}
  public void jobComplete(BJob job) {}

  /** Called by the manager when the learn's job completes; jobComplete runs once per job. */
  void jobEnded(BJob j)
  {
    synchronized (this)
    {
      if (j != job || j == completed || !j.getJobState().isComplete()) return;
      completed = j;
    }
    jobComplete(j);
  }
}
