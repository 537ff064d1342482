/*
 * Acts as the container for rename entries under a history merger, because only a merger is
 * accepted as its parent. getRenames walks this component with a tree cursor and returns every
 * rename entry it meets as a typed array.
 */
package com.galvito.haystack.export;

import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHaystackExportHistoryMergerRenames
  extends BComponent
{
/* <editor-fold defaultstate="collapsed" desc=" Niagara Properties and Complex Properties ">*/

  /* <editor-fold defaultstate="collapsed" desc="@NiagaraType generated accessors"> */
  //region Type

public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BHaystackExportHistoryMergerRenames.class);

//endregion Type

/* </editor-fold> */

/* </editor-fold> */

  public boolean isParentLegal(BComponent parent) {
    return parent instanceof BHaystackExportHistoryMerger;
  }
  
  public BHaystackExportHistoryMergerRename[] getRenames() {
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    ArrayList ret = new ArrayList();
    // Entries are collected in the cursor's visiting order. An empty container yields a
    // zero-length array, not null.
    while (cur.next(BHaystackExportHistoryMergerRename.class)) {
      ret.add(cur.get());
    }
    BHaystackExportHistoryMergerRename[] ary = new BHaystackExportHistoryMergerRename[ret.size()];
    return (BHaystackExportHistoryMergerRename[])ret.toArray(ary);
  }

}
