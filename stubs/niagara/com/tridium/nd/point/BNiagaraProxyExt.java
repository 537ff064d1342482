// Stand-in for the Niagara framework class com.tridium.nd.point.BNiagaraProxyExt, written from this module's callers.
package com.tridium.nd.point;

import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Proxy of a point in another Niagara station: pointId is the remote point's ord. */
public class BNiagaraProxyExt extends BProxyExt {
  public static final Property pointId = newProperty(0, "", null);

  public static final Type TYPE = Sys.loadType(BNiagaraProxyExt.class);
  public Type getType() { return TYPE; }

  public String getPointId() { return getString(pointId); }
}
