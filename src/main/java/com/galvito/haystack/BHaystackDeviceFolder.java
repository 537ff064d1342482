package com.galvito.haystack;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A Folder that holds haystack Devices.
 */
public class BHaystackDeviceFolder extends BDeviceFolder
{
    /*-class BHaystackDeviceFolder-*/
    

	public Type getType() { return TYPE; }
	
    /**
     * Registers the folder type with the station type system.
     */
    public static final Type TYPE = Sys.loadType(BHaystackDeviceFolder.class);

}
