/*
 * Acts as the station-wide Haystack service. It holds the license, the status and the thread pool
 * for queued work, and applies actions to every BHaystackNetwork beneath it. Posted actions are
 * wrapped as Invocations and run on that pool instead of the caller's thread. started() checks
 * that this instance is the registered service; otherwise configFatal faults it and every network
 * below it. updateMaxThreads sizes the pool from the network count.
 */
package com.galvito.haystack;

import com.galvito.haystack.util.BHaystackLicense;
import com.galvito.haystack.util.BHaystackThreadPool;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Iterator;

import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BIcon;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * The HaystackDriver is a BIService that acts as a higher level 
 * influencer to the Network/Device/Proxy Structure of the haystack driver stack.
 */
public class BHaystackDriver extends BComponent implements BIService, BIStatus
{
	/*-class BHaystackDriver-*/
	
	/*-------------------------------
			STATUS PROPERTY
	-------------------------------*/
	/*-begin-status-*/
	public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
	
	/**
	 * Status and faultCause are transient, so they are not saved with the station. In the code
	 * shown, only configFatal changes them, moving them away from ok and empty.
	 */
	public BStatus getStatus() { return (BStatus)get(status); }
	
	public void setStatus(BStatus v) { set(status, v, null); }
	/*-end-status-*/
	
	/*-------------------------------
			FAULT CAUSE PROPERTY
	-------------------------------*/
	/*-begin-faultCause-*/
	public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
	
	public String getFaultCause() { return getString(faultCause); }
	
	public void setFaultCause(String v) { setString(faultCause, v, null); }
	/*-end-faultCause-*/
	
	/*-------------------------------
			LICENSE PROPERTY
	-------------------------------*/
	/*-begin-license-*/
	public static final Property license = newProperty(0, new BHaystackLicense(), null);
	
	public BHaystackLicense getLicense() { return (BHaystackLicense)get(license); }
	
	public void setLicense(BHaystackLicense v) { set(license, v, null); }
	/*-end-license-*/
	
	/*-------------------------------
			THREAD POOL
	-------------------------------*/
	/*-begin-threadPool-*/
	public static final Property threadPool = newProperty(Flags.HIDDEN, new BHaystackThreadPool(), null);
	
	/**
	 * Hidden from normal views. enqueue, and through it every posted action, runs work on this
	 * pool.
	 */
	public BHaystackThreadPool getThreadPool() { return (BHaystackThreadPool)get(threadPool); }
	
	public void setThreadPool(BHaystackThreadPool v) { set(threadPool, v, null); }
	/*-end-threadPool-*/
	
	
	/*-------------------------------
			ENABLE NETWORKS
	-------------------------------*/
	/*-begin-enableAllNetworks-*/
	public static final Action enableAllNetworks = newAction(0, null);
	
	public void enableAllNetworks() { invoke(enableAllNetworks, null, null); }
	/*-end-enableAllNetworks-*/
	
	
	/*-------------------------------
			DISABLE NETWORKS
	-------------------------------*/
	/*-begin-disableAllNetworks-*/
	public static final Action disableAllNetworks = newAction(0, null);
	
	public void disableAllNetworks() { invoke(disableAllNetworks, null, null); }
	/*-end-disableAllNetworks-*/
	
	
	/*-------------------------------
		UPDATE MAX THREADS FROM NETWORKS
	-------------------------------*/
	/*-begin-updateMaxThreads-*/
	public static final Action updateMaxThreads = newAction(Flags.HIDDEN | Flags.ASYNC, null);
	
	/**
	 * Marked ASYNC, so invoking it goes through post and runs doUpdateMaxThreads on the pool.
	 */
	public void updateMaxThreads() { invoke(updateMaxThreads, null, null); }
	/*-end-updateMaxThreads-*/
	
	
	/*-class BHaystackDriver-*/
	
	/*-------------------------------
			CLASS INFO
	-------------------------------*/
	public Type getType() { return TYPE; }

	public static final Type TYPE = Sys.loadType(BHaystackDriver.class);
    
	
	/*-----------------------------
			MUTATERS
	 -----------------------------*/
	public void configFatal(String cause)
	{
		// Records the cause and faults the driver, then passes the same cause to every network
		// found under this component.
		setFaultCause(cause);
		setStatus(BStatus.fault);
		
		ArrayList list = getAllNetworks();
		for (Iterator i = list.iterator(); i.hasNext();)
			((BHaystackNetwork)i.next()).configFatal(cause);
	}
	
	/*-----------------------------
			DISABLE NETWORKS
	 -----------------------------*/
	public void doDisableAllNetworks(Context cx) { toggleNetworks(false, cx); }
	
	/*-----------------------------
			ENABLE NETWORKS
	 -----------------------------*/
	public void doEnableAllNetworks(Context cx) { toggleNetworks(true, cx); }
	
	/*-----------------------------
			UPDATE MAX THREADS
	 -----------------------------*/
	public void doUpdateMaxThreads(Context cx)
	{
		ArrayList list = getAllNetworks();
		// Allows one thread per network plus three. With 4 networks that is 7, but a pool already
		// set to 10 stays at 10, because the maximum never shrinks here.
		int count = list.size() + 3;
		count = Math.max(getThreadPool().getMaxThreads(), count);
		getThreadPool().setMaxThreads(count);
	}
	   
	/*-----------------------------
	   		ENQUEUE METHOD
     *-----------------------------*/
	public void enqueue(Runnable r)
	{
		getThreadPool().post(r);
	}
	
	/*-----------------------------
			ICONS
	 -----------------------------*/
	private static BIcon icon = BIcon.std("connections.png");
	
	public BIcon getIcon() { return icon; }
	
	/*-----------------------------
			GETTER ALL NETWORK
	 -----------------------------*/
	public ArrayList getAllNetworks()
	{
		ArrayList list = new ArrayList();

		// The cursor searches the whole subtree under this driver, so networks nested in folders
		// are included.
		ComponentTreeCursor cur = new ComponentTreeCursor(this, BHaystackNetwork.TYPE, null);
		while (cur.next(BHaystackNetwork.class))
			list.add(cur.get());
		
		return list;
	}
	
	/*-----------------------------
			SERVICE METHODS
	 -----------------------------*/
	public Type[] getServiceTypes() { return new Type[] { TYPE }; }
	
	/**
	 * Every posted action runs as an Invocation on the pool. Null is returned, so callers get no
	 * future to wait on.
	 */
	public IFuture post(Action a, BValue arg, Context cx) { enqueue(new Invocation(this, a, arg, cx)); return null; }
	
	public void serviceStarted() { }
	
	public void serviceStopped() { }
	
	
	/*-----------------------------
			STARTED METHOD
	-----------------------------*/
	public void started() throws Exception
	{
		try
		{
			// If another instance is the registered service, this one faults and throws, which
			// aborts its start. If no service is registered, it only faults and the start
			// continues.
			super.started();
			if (Sys.getService(TYPE) != this)
			{
				String cause = "Only one HaystackDriver node per station";
				configFatal(cause);
				throw new IllegalStateException("Only one HaystackDriver node per station");
			}
			
		}
		catch (ServiceNotFoundException e)
		{
			String cause = "HaystackDriver not registered as a service";
			configFatal(cause);
		}
	}
	
	/*-----------------------------
			TOGGLE NETWORKS
	 -----------------------------*/
	private void toggleNetworks(boolean enabled, Context cx)
	{
	
		// Sets the enabled flag on every network under this driver, in the order the cursor found
		// them.
		ArrayList list = getAllNetworks();
		for (Iterator i = list.iterator(); i.hasNext();)
			((BHaystackNetwork)i.next()).setEnabled(enabled);
	}
    
}
