// Stand-in for the Niagara framework class com.tridium.nd.history.BNiagaraHistoryImport, written from this module's callers.
package com.tridium.nd.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A Niagara network history import descriptor; the module only tests for this type. */
public class BNiagaraHistoryImport extends BComponent {
  public static final Type TYPE = Sys.loadType(BNiagaraHistoryImport.class);
  public Type getType() { return TYPE; }
}
