package com.galvito.haystack.util;

import javax.baja.driver.util.BIPollable;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIHaystackPollable extends BIPollable {

	 public static final Type TYPE = Sys.loadType(BIHaystackPollable.class);
	    
	    
	    /**
	     * Called by the PollScheduler to perform a normal poll.
	     */
	    public abstract void poll();
}
