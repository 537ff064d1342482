package com.galvito.haystack.point;

import com.galvito.haystack.site.BHaystackSiteDiscoveryResult;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * One record found by point discovery. Point and site discovery build the same result tree, so
 * this is a site discovery result (displayName, id, tags, recType), with nested results as
 * children.
 */
public class BHaystackPointDiscoveryResult extends BHaystackSiteDiscoveryResult {

  public BHaystackPointDiscoveryResult() { }

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackPointDiscoveryResult.class);

  //endregion Type
}
