/*
 * Runs scheduled polls for Haystack objects: each object the scheduler hands over is cast to
 * BIHaystackPollable and its poll method is called.
 */
package com.galvito.haystack.util;

import javax.baja.driver.util.BIPollable;
import javax.baja.driver.util.BPollScheduler;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHaystackPollScheduler extends BPollScheduler
{
	@Override
	public Type getType() {
		return TYPE;
	}
	
	public static final Type TYPE = Sys.loadType(BHaystackPollScheduler.class);

	
	@Override
	public void doPoll(BIPollable obj) {
		BIHaystackPollable poller=(BIHaystackPollable) obj;
		poller.poll();
	}
}
