/*
 * Tuning-policy map for the Haystack driver, whose default policy slot holds a new
 * BHaystackTuningPolicy.
 */
package com.galvito.haystack.util;

import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The HaystackTuningPolicyMap is a TuningPolicyMap implementation whose
 * default policy is a HaystackTuningPolicy.
 */
public class BHaystackTuningPolicyMap extends BTuningPolicyMap
{
    public static final Property defaultPolicy = newProperty(0, new BHaystackTuningPolicy(), null);

    @Override
	public boolean isChildLegal(BComponent child)
    {

        // Children of any other type are rejected, so every policy in the map is a Haystack tuning
        // policy.
        return child instanceof BHaystackTuningPolicy;
    }
    
    @Override
	 public Type getType() {
			return TYPE;
		}
		
		public static final Type TYPE = Sys.loadType(BHaystackTuningPolicyMap.class);
}
