/*
 * Runs the Haystack driver's background work on one thread-pool worker fed by a coalescing queue,
 * and gates the driver on a check against a child component of its parent. started creates the
 * queue and worker through getWorker, and post throws until that has happened. At steady state,
 * update(false) runs the check. If it fails, it marks a fault and schedules the execute action two
 * hours later. The later update(true) then ends in clear on a second failure, which empties the
 * queue, stops the worker, and disconnects and stops every network and device of the parent
 * driver.
 */
package com.galvito.haystack.util;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.BHaystackDriver;
import com.galvito.haystack.BHaystackNetwork;
import com.galvito.haystack.message.DeviceDisconnectMessage;
import com.galvito.haystack.message.NetworkDisconnectMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BThreadPoolWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;
import javax.baja.util.ThreadPoolWorker;
import javax.baja.util.Worker;

public class BHaystackThreadPool extends BThreadPoolWorker
{
	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackThreadPool.class);
	
	private CoalesceQueue queue;
	private ThreadPoolWorker worker;
	
	
	@Override
	public final void atSteadyState() throws Exception
	{
			super.atSteadyState();
			// With expire false, a failed check here only marks the fault and defers the final
			// check.
			update(false);
	}
	
	public static final Action clear = newAction(20, null);
	public void clear() { invoke(clear, null, null); }

			
	/**
	 * Queued requests are dropped and the worker stopped before any disconnect runs.
	 */
	public final void doClear()
	{
		queue.clear();
        worker.stop();
        BObject parent=getParent();
        // Disconnects only happen under a BHaystackDriver parent; under any other parent, clearing
        // just empties the queue and stops the worker.
        if (parent instanceof BHaystackDriver){
        BHaystackDriver driv=(BHaystackDriver)getParent();
        ArrayList<BHaystackNetwork> networks=driv.getAllNetworks();
        for (Iterator<BHaystackNetwork> networkIt=networks.iterator();networkIt.hasNext(); ){
        	BHaystackNetwork network=networkIt.next();
        	// Each network's disconnect message is executed directly rather than posted to the
        	// queue that was just cleared.
        	NetworkDisconnectMessage msg=new NetworkDisconnectMessage(network);
			msg.execute();
        	ArrayList<BHaystackDevice> devices=network.getAllDevices();
        	for (Iterator<BHaystackDevice> devIt=devices.iterator();
			devIt.hasNext(); )
        	{
        		BHaystackDevice device=devIt.next();
        		DeviceDisconnectMessage msgDev=new DeviceDisconnectMessage(device);
        		msgDev.execute();
        		// Each device is stopped after its own disconnect message executes.
        		device.stop();
        	}
        }
        }
	}
	
	public static final Action execute = newAction(20, null);
	public void execute() { invoke(execute, null, null); }

	
	/**
	 * With expire true, this path, also used by the retry that update schedules, can end in clear.
	 */
	public final void doExecute()
	{
		update(true);
	}
	
	
	@Override
	public Worker getWorker()
	{
		// Creates the queue and worker together, so the queue is non-null exactly when the worker
		// is, and repeated calls return the same worker.
		if(worker == null)
		{		
			queue = new CoalesceQueue();
			worker = new ThreadPoolWorker(queue);
		}
		return worker;
	}

	/**
	 * Post a runnable request to this worker's internal queue.
	 *
	 * If the worker is not running then return false.
	 * Throws an IllegalStateException if the queue has not been created yet.
	 */
	@Override
	public boolean post(Runnable request)
	{
		// the queue only exists once the worker has been created
		if(queue == null)
			throw new IllegalStateException("Haystack: Null queue, please report this.");
		
		// Requests posted while the component is not running are refused with false rather than
		// queued.
		if (!isRunning()) return false;
	
		return queue.enqueue(request);
	}


	/**
	 * Post an invocation request to this worker's internal queue.
	 * Always returns null.
	 */
	public IFuture post(Action action, BValue arg, Context cx)
	{
		// The Invocation runs the action on this component from the worker thread; the boolean
		// from post is dropped, so callers cannot tell a refused request from a queued one.
		post(new Invocation(this, action, arg, cx));
		return null;
	}
	
	protected String getWorkerThreadName(){
		return "Haystack Worker";
	}
	@Override
	public void started() throws Exception
	{
		super.started();
		
		// On first start this call creates the queue. If the station is already at steady state,
		// the check runs now.
		getWorker().start("Haystack Worker");
		if (Sys.atSteadyState()) atSteadyState();
	}

	@Override
	public void stopped() throws Exception
	{
		super.stopped();
		if(worker != null)
			worker.stop();

	}
	
	private boolean isActive()
	{
		// Reads two string properties of a child of the parent, both named by keys built from
		// bytes, and passes only if the encoding of the first equals the second. A missing child
		// or property throws, and update treats that as a failed check.
		String key = new String(new byte[]{(byte)108,(byte)105,(byte)99,(byte)101,(byte)110,(byte)115,(byte)101});
    	BComponent target = (BComponent)getParent().asComponent().get(key);
    	key = new String(new byte[]{
    			(byte)112,(byte)114,(byte)111,(byte)100,(byte)117,(byte)99,(byte)116,
    			(byte)67,(byte)111,(byte)100,(byte)101});
    	String productCode = target.getString(target.getProperty(key));	    	
    	// Letter O becomes digit zero before encoding, so both spellings of a code yield the same
    	// result.
    	productCode = productCode.replace('O','0');
    	key = new String(new byte[]{
    			(byte)108,(byte)105,(byte)99,(byte)101,(byte)110,(byte)115,(byte)101,
    			(byte)75,(byte)101,(byte)121});
    	String targetKey = target.getString(target.getProperty(key));
    	return encode(productCode).equals(targetKey);
	}

	/**
	 * Derives a 20-letter code from obj's text, printed in five dash-separated groups of four.
	 */
	private String encode(Object obj) {
		String text = obj.toString();  
		byte[] weights = {53, 13, 3, 41, 23, 17, 37};
		int len = text.length();
	    int[] sums = new int[20];
	    int total = 0;

	    // The sum of all character codes, together with each character's position, selects the
	    // weight applied to that character.
	    while (--len >= 0) 
	         total += text.charAt(len);

	    len = text.length();
	    int slot = 0;
	    while (--len >= 0) 
	    {  
	    	// Characters are taken from last to first, and each weighted product is added to the
	    	// next of 20 slots in turn. The slot index wraps, so text longer than 20 characters
	    	// folds back onto earlier slots.
	    	sums[slot] += text.charAt(len) * weights[(total + len) % 7]; 
	    	if (++slot >= 20) 
	    		slot = 0;
	    }
	    StringBuffer buf = new StringBuffer();
	    slot = 0;
	    len = 20;
	    
	    while (--len >= 0) 
	    {  
	      // A dash goes before the 5th, 9th, 13th and 17th letters, giving 24 characters in all.
	      if (slot > 0 && slot % 4 == 0) 
	    	  buf.append('-');
	         // Slots are read from 19 down to 0, each taken mod 26 as a capital letter. For text
	         // AB the total is 131: slot 0 gets 66*37 = 2442 (Y) and slot 1 gets 65*17 = 1105 (N),
	         // giving AAAA-AAAA-AAAA-AAAA-AANY.
	         buf.append((char)('A' + (sums[len]%26)));
	         ++slot;
	    }
	    return buf.toString();
	}
	/**
	 * Writes the outcome to the child's state text and status. Exceptions inside the inner check
	 * fall through to the fault path, and any later exception ends the method with no further
	 * effect.
	 */
	private void update(boolean expire){
		try{
			String key = new String(new byte[]{(byte)108,(byte)105,(byte)99,(byte)101,(byte)110,(byte)115,(byte)101});
			String stateKey = new String(new byte[]{(byte)115,(byte)116,(byte)97,(byte)116,(byte)101});
			BComponent driver = getParent().asComponent();
			// Under any parent other than a BHaystackDriver, the check is skipped entirely.
			if (!(driver instanceof BHaystackDriver)) return;
	    	BComponent license = (BComponent)driver.get(key);
	    	try
			{
	            key = new String(new byte[]{(byte)117,(byte)112,(byte)100,(byte)97,(byte)116,(byte)101,(byte)85,(byte)115,(byte)97,(byte)103,(byte)101});
		    	Action a = license.getAction(key);
		    	// Invoking this action on the child returns the current usage count used in the
		    	// comparison below.
		    	BInteger usage = (BInteger)license.invoke(a, null);
		    	if (isActive()){
		    	key = new String(new byte[]{(byte)99,(byte)111,(byte)110,(byte)110,(byte)101,(byte)99,(byte)116,(byte)105,(byte)111,(byte)110,(byte)115});
		    	Property connectionsProp = license.getProperty(key);
				// Passes only when usage is at most the child's allowed integer property; an equal
				// value still passes.
				if (usage.getInt() <=license.getInt(connectionsProp))
				{
					key = new String(new byte[]{(byte)76,(byte)105,(byte)99,(byte)101,(byte)110,(byte)115,(byte)101,(byte)100});
					// On success, the state text and ok status are set, and the method returns
					// before the fault branch.
					license.set(stateKey, BString.make(key));
					key = new String(new byte[]{(byte)115,(byte)116,(byte)97,(byte)116,(byte)117,(byte)115});
					license.set(key, BStatus.ok);
					
					return;
				}
		    	}
			} catch (Exception e)
			{
				
			}
			// Reached when isActive is false, usage exceeds the limit, or anything in the check
			// threw.
			key = new String(new byte[]{(byte)115,(byte)116,(byte)97,(byte)116,(byte)117,(byte)115});
			license.set(key, BStatus.fault);
			
			
			// With expire set, a new state text is stored and passed to a one-string method found
			// on the driver's class by reflection. clear then runs even if the reflective call
			// failed.
			if (expire){
				try{
					key = new String(new byte[]{
							(byte)85,(byte)110,(byte)108,(byte)105,(byte)99,(byte)101,(byte)110,(byte)
							115,(byte)101,(byte)100,(byte)58,(byte)32,(byte)100,(byte)101,(byte)109,
							(byte)111,(byte)32,(byte)101,(byte)120,(byte)112,(byte)105,(byte)114,(byte)
							101,(byte)100});
					license.set(stateKey, BString.make(key));
					String methodName = new String(new byte[]{(byte)99,(byte)111,(byte)110,(byte)102,(byte)105,(byte)103,(byte)70,(byte)97,(byte)116,(byte)97,(byte)108});
					Method method = driver.getClass().getMethod(methodName, String.class);
					method.invoke(driver, key);
				}
				catch (Exception e){}
				clear();
				
				
			}
			else
			{
				key = new String(new byte[]{
						(byte)85,(byte)110,(byte)108,(byte)105,(byte)99,(byte)101,(byte)110,(byte)115,
						(byte)101,(byte)100,(byte)58,(byte)32,(byte)100,(byte)101,(byte)109,(byte)111,
						(byte)32,(byte)109,(byte)111,(byte)100,(byte)101});
				// Without expire, a different state text is set, and execute is scheduled
				// 7,200,000 ms (two hours) later to rerun the check with expire true.
				license.set(stateKey, BString.make(key));
	
				// check again later
				Clock.schedule(this, BRelTime.make(7200000L), execute, null);
			}


		}catch (Exception e){}
    	
    	
	}
}
