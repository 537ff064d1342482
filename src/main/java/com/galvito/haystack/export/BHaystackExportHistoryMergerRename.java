package com.galvito.haystack.export;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds one oldName/newName pair, both empty by default.
 */
public class BHaystackExportHistoryMergerRename
  extends BComponent
{
/* <editor-fold defaultstate="collapsed" desc=" Niagara Properties and Complex Properties ">*/

  /* <editor-fold defaultstate="collapsed" desc="@NiagaraProperty generated accessors"> */
  //region Property "oldName"

public static final Property oldName = newProperty(0, "", null);
public String getOldName() { return getString(oldName); }
public void setOldName(String v) { setString(oldName, v, null); }

//endregion Property "oldName"

  //region Property "newName"

public static final Property newName = newProperty(0, "", null);
public String getNewName() { return getString(newName); }
public void setNewName(String v) { setString(newName, v, null); }

//endregion Property "newName"

  //region Type

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BHaystackExportHistoryMergerRename.class);

//endregion Type

/* </editor-fold> */

/* </editor-fold> */


  public boolean isParentLegal(BComponent parent) {
    // An entry may only be placed inside a BHaystackExportHistoryMergerRenames container.
    return parent instanceof BHaystackExportHistoryMergerRenames;
  }
}
