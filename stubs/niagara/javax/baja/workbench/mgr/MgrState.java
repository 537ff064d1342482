// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrState, written from this module's callers.
package javax.baja.workbench.mgr;

/**
 * What a manager keeps when it is left, for the next manager of the same type to restore
 * (BAbstractManager.saveState / loadValue). Subclasses save their own parts.
 */
public class MgrState
{
  public final void save(BAbstractManager manager) { saveForType(manager); }
  public final void restore(BAbstractManager manager) { restoreForType(manager); }

  protected void saveForType(BAbstractManager manager) {}
  protected void restoreForType(BAbstractManager manager) {}
}
