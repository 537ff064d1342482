package com.galvito.haystack.ui;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;

/**
 * BHaystackDeviceManager provides the Baja platform user interface for managing Haystack devices.
 * It facilitates the organization and configuration of devices within your Baja environment.
 *
 */
public class BHaystackDeviceManager extends BDeviceManager {

  /**
   * TYPE is loaded from this class so getType reports this manager rather than BDeviceManager.
   */
  @Override
  public Type getType() { return TYPE; }
  /** The NiagaraType for this class, loaded from the type registry. */
  public static final Type TYPE = Sys.loadType(BHaystackDeviceManager.class);

  /**
   * Creates the HaystackDeviceController responsible for managing interactions with Haystack devices.
   *
   * @return A new HaystackDeviceController instance.
   */
  protected final MgrController makeController()
  {
    return new HaystackDeviceController(this);
  }

  /**
   * Creates the HaystackDeviceLearn component responsible for discovering new devices on the network.
   *
   * @return A new HaystackDeviceLearn instance.
   */
  protected MgrLearn makeLearn()
  {
    // Unlike the other factories this one is not final. HaystackDeviceState casts getLearn() to
    // HaystackDeviceLearn, so any replacement must still extend it.
    return new HaystackDeviceLearn(this);
  }

  /**
   * Creates the HaystackDeviceModel responsible for representing the Haystack device data in the UI.
   *
   * @return A new HaystackDeviceModel instance.
   */
  protected final MgrModel makeModel()
  {
    return new HaystackDeviceModel(this);
  }

  /**
   * Creates the HaystackDeviceState for managing the state of the UI elements.
   *
   * @return A new HaystackDeviceState instance.
   */
  protected final MgrState makeState()
  {
    // This state saves the learn table's roots and discovery job, and restores them when the same
    // component is shown again.
    return new HaystackDeviceState();
  }
}
