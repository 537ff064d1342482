/*
 * Workbench manager view for Haystack points. It connects the framework's controller, learn, model
 * and state factories to the Haystack point classes. Each factory call returns a new object, and
 * every object except the state is bound to this manager.
 */
package com.galvito.haystack.ui;

import javax.baja.driver.ui.point.BPointManager;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

/**
 * Manager view for Haystack points.
 *
 */
public class BHaystackPointManager extends BPointManager {

  @Override
  public Type getType() { return TYPE; }
  /** The NiagaraType for this class, loaded from the type registry. */
  public static final Type TYPE = Sys.loadType(BHaystackPointManager.class);

  /**
   * The controller and learn get this manager so they can reach its current component, its model
   * and its learn pane.
   */
  protected MgrController makeController()       { return new HaystackPointController(this); }
  protected MgrLearn makeLearn()                 { return new HaystackPointLearn(this); }
  protected MgrModel makeModel()                 { return new HaystackPointModel(this); }
  protected MgrState makeState()                 { return new HaystackPointState(); }
}
