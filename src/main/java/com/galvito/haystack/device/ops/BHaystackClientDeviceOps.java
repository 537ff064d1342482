package com.galvito.haystack.device.ops;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The Haystack ops container placed under a client BHaystackDevice rather than under the local
 * device. It holds the same ops as BHaystackDeviceOps, which BHaystackDeviceOp.isParentLegal
 * accepts as their parent.
 */
public class BHaystackClientDeviceOps extends BHaystackDeviceOps {

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackClientDeviceOps.class);

    public BHaystackClientDeviceOps() { }

    @Override
    public boolean isParentLegal(BComponent c) {
        return c instanceof BHaystackDevice;
    }
}
