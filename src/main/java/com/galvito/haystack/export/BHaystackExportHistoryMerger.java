/*
 * Maintains two enum properties that let a user pick a primary and a secondary history device,
 * filling their choices from the devices listed in the station's history database and faulting
 * when both pick the same device. At steady state, and whenever enabled is turned on, doUpdate
 * first rebuilds both enum ranges and then validates them. Any later change to either device
 * property while running re-runs the validation, which writes the status and failCause properties.
 * The history database handle is cached in a static field and so is shared by every instance,
 * while the export ancestor and the logger are cached per instance.
 */
package com.galvito.haystack.export;

import java.util.logging.Logger;

import javax.baja.history.BHistoryDevice;
import javax.baja.history.BHistoryService;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.naming.SlotPath;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHaystackExportHistoryMerger
  extends BComponent
{
  /* <editor-fold defaultstate="collapsed" desc="@NiagaraProperty generated accessors"> */
  //region Property "status"

public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.nullStatus, null);
public BStatus getStatus() { return (BStatus)get(status); }
public void setStatus(BStatus v) { set(status, v, null); }

//endregion Property "status"

  //region Property "failCause"

public static final Property failCause = newProperty(Flags.READONLY, "", null);
public String getFailCause() { return getString(failCause); }
public void setFailCause(String v) { setString(failCause, v, null); }

//endregion Property "failCause"

  //region Property "enabled"

public static final Property enabled = newProperty(0, false, null);
public boolean getEnabled() { return getBoolean(enabled); }
public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

//endregion Property "enabled"

  //region Property "backFill"

public static final Property backFill = newProperty(0, true, null);
public boolean getBackFill() { return getBoolean(backFill); }
public void setBackFill(boolean v) { setBoolean(backFill, v, null); }

//endregion Property "backFill"

  //region Property "primaryHistoryDevice"

public static final Property primaryHistoryDevice = newProperty(0, BDynamicEnum.make(0), null);
public BEnum getPrimaryHistoryDevice() { return (BEnum)get(primaryHistoryDevice); }
public void setPrimaryHistoryDevice(BEnum v) { set(primaryHistoryDevice, v, null); }

//endregion Property "primaryHistoryDevice"

  //region Property "secondaryHistoryDevice"

public static final Property secondaryHistoryDevice = newProperty(0, BDynamicEnum.make(0), null);
public BEnum getSecondaryHistoryDevice() { return (BEnum)get(secondaryHistoryDevice); }
public void setSecondaryHistoryDevice(BEnum v) { set(secondaryHistoryDevice, v, null); }

//endregion Property "secondaryHistoryDevice"

  //region Property "renames"

public static final Property renames = newProperty(0, new BHaystackExportHistoryMergerRenames(), null);
public BHaystackExportHistoryMergerRenames getRenames() { return (BHaystackExportHistoryMergerRenames)get(renames); }
public void setRenames(BHaystackExportHistoryMergerRenames v) { set(renames, v, null); }

//endregion Property "renames"

  //region Action "update"

public static final Action update = newAction(0, null);
public void update() { invoke(update, null, null); }

//endregion Action "update"

  //region Type

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BHaystackExportHistoryMerger.class);

//endregion Type

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Property Callbacks "> */

  public void atSteadyState() {
    try {
      // Runs the first rebuild once the station is steady, so the device lists reflect the history
      // database at startup.
      doUpdate();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void changed(Property p, Context cx) {
    // Changes made before the component is running are ignored, so the setters called while a
    // station loads do not trigger updates.
    if (!isRunning())
      return;

    // Only switching enabled on refreshes the lists; switching it off does nothing here.
    if (p == enabled && getEnabled())
      doUpdate();

    // The setters inside updateDeviceEnum also land here, so status can briefly pass through
    // fault, for example when both enums are first reset to ordinal 0 of the same range, before
    // the saved selections are restored.
    if (p == primaryHistoryDevice ||
        p == secondaryHistoryDevice)
      validate();
  }

  public void doUpdate() {
    // If reading the database throws, validate is skipped and the status keeps its previous value.
    try {
      updateDeviceEnum();
      validate();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Private Methods "> */

  //finds the nearest BHaystackExport ancestor
  public BHaystackExport getExport() {
    // The walk stops at the first matching ancestor and caches it; if none is found the field
    // stays null and the walk is repeated on the next call.
    if (exporter == null) {
      for (BComplex cur = getParent(); cur != null; cur = cur.getParent()) {
        if (cur instanceof BHaystackExport) { 
          exporter = (BHaystackExport)cur;
          break;
        }
      }
    }
    return exporter;
  }

  public Logger getLogger() {
    if (log == null) {
      // The logger name is the module name, a dot, then the type's string form.
      log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType());
    }
    return log;
  }
  
    /**
   * Parent must be the Export
   */
  @Override
  public boolean isParentLegal(BComponent parent) {
    return parent instanceof BHaystackExport;
  }
  
  private BHistoryDatabase getHistoryDatabase() {
    // The database is looked up once from the history service and then reused by every merger
    // instance.
    if (hdb == null) {
      BHistoryService service = (BHistoryService)Sys.getService(BHistoryService.TYPE);
      hdb = service.getDatabase();
    }
    return hdb;
  }
  
  private void updateDeviceEnum()
    throws Exception
  {
    getLogger().fine("Updating History Device Enum...");
    
    BHistoryDevice[] devices = getHistoryDatabase().listDevices();
    
    if (devices.length > 0) {
      // The current selections are read as tags before the ranges are replaced, so they can be
      // restored by name rather than by ordinal.
      String eTagPrim = getPrimaryHistoryDevice().getTag();
      String eTagSec = getSecondaryHistoryDevice().getTag();
      
      String[] tags = new String[devices.length];
      for (int i=0; i < devices.length; ++i) {
        // Device names are escaped into slot-name form, in the same way tag names are escaped
        // elsewhere.
        tags[i] = SlotPath.escape(devices[i].getDeviceName());
      }
      
      BEnumRange r = BEnumRange.make(tags);
      // Both enums first default to ordinal 0 of the new range. With devices [A, B, C], a saved
      // primary B is restored to ordinal 1, while a saved secondary that no longer exists stays on
      // A.
      setPrimaryHistoryDevice(BDynamicEnum.make(0, r));
      setSecondaryHistoryDevice(BDynamicEnum.make(0, r));
      if (r.isTag(eTagPrim)) setPrimaryHistoryDevice(BDynamicEnum.make(r.get(eTagPrim)));
      if (r.isTag(eTagSec)) setSecondaryHistoryDevice(BDynamicEnum.make(r.get(eTagSec)));
    } else {
      // With no devices, both enums hold only the tag None, so validate then reports a fault
      // because the two tags are equal.
      BEnumRange r = BEnumRange.make(new String[] {"None"});
      setPrimaryHistoryDevice(BDynamicEnum.make(0, r));
      setSecondaryHistoryDevice(BDynamicEnum.make(0, r));
    }
    
    getLogger().fine("History Device Enum Updated");
  }
  
  private void validate() {
    if (failOnSameDevice()) return;
    
    //success
    setStatus(BStatus.ok);
    setFailCause("");
  }
  
  private boolean failOnSameDevice() {
    // The comparison uses tag names. With a single device in the database, both enums can only
    // hold that tag, so the status stays at fault.
    String primary = getPrimaryHistoryDevice().getEnum().getTag();
    String secondary = getSecondaryHistoryDevice().getEnum().getTag();
    if (primary.equals(secondary)) {
      setStatus(BStatus.fault);
      setFailCause("Primary and Secondary device must be different");
      return true;
    }
    return false;
  }

/* </editor-fold> */

/* <editor-fold defaultstate="collapsed" desc=" Fields "> */

  private BHaystackExport exporter;
  private Logger log;
  /**
   * Because this field is static, the first instance to call getHistoryDatabase sets the database
   * handle for all instances.
   */
  private static BHistoryDatabase hdb = null;

/* </editor-fold> */
}
