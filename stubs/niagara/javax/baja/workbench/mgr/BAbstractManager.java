// Stand-in for the Niagara framework class javax.baja.workbench.mgr.BAbstractManager, written from this module's callers.
package javax.baja.workbench.mgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.job.BJob;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;

/**
 * A manager view on a component (loadValue). It makes its controller, model, learn and state
 * through the make* hooks. saveState keeps the state for the next manager of the same type, whose
 * loadValue restores it. A registered job's completion is passed to the learn's jobComplete.
 */
public abstract class BAbstractManager extends BWidget
{
  public static final Type TYPE = Sys.loadType(BAbstractManager.class);
  public Type getType() { return TYPE; }

  private static final Map<Type, MgrState> savedStates = new ConcurrentHashMap<>();

  private volatile BObject value;
  private MgrController controller;
  private MgrModel model;
  private MgrLearn learn;

  private final Subscriber subscriber = new Subscriber()
  {
    public void event(BComponentEvent e)
    {
      if (e.getId() == BComponentEvent.PROPERTY_CHANGED && e.getSourceComponent() instanceof BJob)
        jobChanged((BJob)e.getSourceComponent());
    }
  };

  protected MgrController makeController() { return new MgrController(this); }
  protected abstract MgrModel makeModel();
  protected MgrLearn makeLearn() { return null; }
  protected MgrState makeState() { return new MgrState(); }

  public synchronized MgrController getController()
  {
    if (controller == null) controller = makeController();
    return controller;
  }

  public synchronized MgrModel getModel()
  {
    if (model == null)
    {
      model = makeModel();
      model.getColumns();
    }
    return model;
  }

  public synchronized MgrLearn getLearn()
  {
    if (learn == null)
    {
      learn = makeLearn();
      if (learn != null) learn.getColumns();
    }
    return learn;
  }

  public BObject getCurrentValue() { return value; }

  public void loadValue(BObject value)
  {
    this.value = value;
    MgrState state = savedStates.get(getType());
    if (state != null) state.restore(this);
  }

  public void saveState()
  {
    MgrState state = makeState();
    state.save(this);
    savedStates.put(getType(), state);
  }

  public BWbShell getWbShell()
  {
    for (BComplex p = getParent(); p != null; p = p.getParent())
      if (p instanceof BWbShell) return (BWbShell)p;
    return null;
  }

  public void registerForComponentEvents(BComponent c)
  {
    subscriber.subscribe(c);
    if (c instanceof BJob) jobChanged((BJob)c);
  }

  private void jobChanged(BJob job)
  {
    MgrLearn l = getLearn();
    if (l != null) l.jobEnded(job);
  }
}
