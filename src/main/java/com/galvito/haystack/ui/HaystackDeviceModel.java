package com.galvito.haystack.ui;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackDeviceFolder;

import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * HaystackDeviceModel defines the data structure and properties associated with Haystack devices 
 * within the user interface.
 */
public class HaystackDeviceModel extends DeviceModel
{

  /**
   * Constructor for HaystackDeviceModel.
   *
   * @param manager The BHaystackDeviceManager instance associated with this model.
   */
  public HaystackDeviceModel(BHaystackDeviceManager manager) {
    super(manager);
  }

  /**
   * Returns an array of types to include in the Haystack device model.
   *
   * @return An array of Type objects.
   */
  public Type[] getIncludeTypes() {
    // Folders are listed so they appear in the table, but getNewTypes only lets devices be
    // created.
    return new Type[] { BHaystackDevice.TYPE, BHaystackDeviceFolder.TYPE };
  }

  /**
   * Returns an array of new MgrTypeInfo objects representing Haystack device types.
   *
   * @return An array of MgrTypeInfo objects.
   */
  public MgrTypeInfo[] getNewTypes(){
    return new MgrTypeInfo[] { MgrTypeInfo.make(BHaystackDevice.TYPE) };
  }


  /**
   * Returns an array of column definitions for the Haystack device table.
   * This method defines the columns and their properties for the device table in the UI.
   * Each column represents a specific attribute of a Haystack device.
   * The order of columns in the returned array determines their order in the table.
   *
   * @return An array of MgrColumn objects defining the columns for the device table.
   */
  protected MgrColumn[] makeColumns()
  {

    // column flag bits passed to MgrColumn.Prop
    final int fullEdit = 3;
    // enabled takes fullEdit and the connection fields take basicEdit; columns without a flag use
    // the default.
    final int basicEdit = 1;

    // Array order is table order. The Shortcuts column must remain, because the controller routes
    // double-clicks on it to the column.
    return new MgrColumn[]
    {
      new MgrColumn.Name(),
      new MgrColumn.Type(),

      new Shortcuts(),

      new MgrColumn.Prop(BHaystackDevice.status),
      new MgrColumn.Prop(BHaystackDevice.enabled, fullEdit),
      new MgrColumn.Prop(BHaystackDevice.url, basicEdit),
      new MgrColumn.Prop(BHaystackDevice.overrideNetworkAuth, basicEdit),
      new MgrColumn.Prop(BHaystackDevice.userName, basicEdit),
      new MgrColumn.Prop(BHaystackDevice.pass, basicEdit),
      new MgrColumn.Prop(BHaystackDevice.database, basicEdit),

      new MgrColumn.Prop(BHaystackDevice.state),
      new MgrColumn.Prop(BHaystackDevice.health),
      new MgrColumn.Prop(BHaystackDevice.faultCause)
    };
  }
}
