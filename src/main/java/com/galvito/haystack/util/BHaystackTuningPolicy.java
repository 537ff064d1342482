package com.galvito.haystack.util;

import javax.baja.driver.point.BTuningPolicy;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Tuning policy of Haystack networks; the default policy of BHaystackTuningPolicyMap.
 */
public class BHaystackTuningPolicy extends BTuningPolicy
{
  public BHaystackTuningPolicy()
  {
  }

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BHaystackTuningPolicy.class);
}
