/*
 * Represents one remote Haystack server and reaches it over REST through an HGalvitoClient kept in
 * the client field. Status changes, connect, disconnect and ping only update the state property
 * and enqueue message objects on the parent network's worker pool. performConnect and performPing
 * both run connectOrPing, which opens or reuses the client, fetches about, ops and formats, checks
 * that required ops and formats are present, and publishes them as pretty Zinc text. Discovery
 * reads every site record, gets each site's equips, nests equips under the equip their equipRef
 * names, and builds a tree of site, equip and point results. The read, write, commit and eval
 * wrappers use the client field directly, so a client must already be open.
 */
package com.galvito.haystack;

import com.galvito.haystack.alarm.BHaystackAlarms;
import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.core.BHaystackPoint;
import com.galvito.haystack.core.BHaystackSite;
import com.galvito.haystack.core.HGalvitoClient;
import com.galvito.haystack.enums.BHaystackDatabaseEnum;
import com.galvito.haystack.enums.BHaystackRecTypeEnum;
import com.galvito.haystack.export.BHaystackExport;
import com.galvito.haystack.export.BHaystackExports;
import com.galvito.haystack.message.DeviceConnectMessage;
import com.galvito.haystack.message.DeviceDisconnectMessage;
import com.galvito.haystack.message.DevicePingMessage;
import com.galvito.haystack.point.BHaystackPointDeviceExt;
import com.galvito.haystack.point.BHaystackPointDiscoveryJob;
import com.galvito.haystack.point.BHaystackPointDiscoveryResult;
import com.galvito.haystack.point.BHaystackProxyExt;
import com.galvito.haystack.site.BHaystackSiteDiscoveryJob;
import com.galvito.haystack.site.BHaystackSites;
import com.galvito.haystack.util.BHaystackState;
import com.galvito.haystack.util.HaystackUtil;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.baja.driver.BDevice;
import javax.baja.security.BPassword;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;
import org.projecthaystack.client.HClient;
import org.projecthaystack.io.HZincWriter;

/**
 *
 * A Haystack Device represents a remote Haystack Server.  The URL
 * along with the optional user and pass is used to open the REST end-point
 * specified in the URL.  The REST client is maintained in the Device itself.
 *
 */

public class BHaystackDevice extends BDevice
{
	/*-class BHaystackDevice-*/
	
	////////////////////////////////////////////////////////////////
	// DevProps
	////////////////////////////////////////////////////////////////

	/*-begin-url-*/
	public static final Property url = newProperty(0, "http://server/haystack/", null);

	public String getUrl() { return getString(url); }

	public void setUrl(String v) { setString(url, v, null); }
	/*-end-url-*/

	/*-begin-overrideNetworkAuth-*/
	public static final Property overrideNetworkAuth = newProperty(0, false, null);

	/**
	 * When true, getClient sends this device's userName and pass. When false, it sends the parent
	 * network's credentials and ignores these two properties.
	 */
	public boolean getOverrideNetworkAuth() { return getBoolean(overrideNetworkAuth); }
	
	public void setOverrideNetworkAuth(boolean v) { setBoolean(overrideNetworkAuth, v, null); }
	/*-end-overrideNetworkAuth-*/

    /*-begin-userName-*/
    public static final Property userName = newProperty(0, "", null);

    public String getUserName() { return getString(userName); }

    public void setUserName(String v) { setString(userName, v, null); }
    /*-end-userName-*/

    /*-begin-pass-*/
    public static final Property pass = newProperty(0, BPassword.DEFAULT, null);

    /**
     * getClient trims the password text before sending it, so leading and trailing spaces are
     * never sent.
     */
    public BPassword getPass() { return (BPassword)get(pass); }

    public void setPass(BPassword v) { set(pass, v, null); }
    /*-end-pass-*/

	/*-begin-readTimeout-*/
	public static final Property readTimeout = newProperty(0, BRelTime.makeMinutes(1), null);

	/**
	 * getClient and updateTimeouts both cast these timeouts to int milliseconds. The default of
	 * one minute becomes 60000. Editing either one while running is pushed to an open client
	 * through changed().
	 */
	public BRelTime getReadTimeout() { return (BRelTime)get(readTimeout); }

	public void setReadTimeout(BRelTime v) { set(readTimeout, v, null); }
	/*-end-readTimeout-*/

	/*-begin-connectionTimeout-*/
	public static final Property connectionTimeout = newProperty(0, BRelTime.makeMinutes(1), null);

	public BRelTime getConnectionTimeout() { return (BRelTime)get(connectionTimeout); }

	public void setConnectionTimeout(BRelTime v) { set(connectionTimeout, v, null); }
	/*-end-connectionTimeout-*/

    /*-begin-database-*/
    public static final Property database = newProperty(0, BHaystackDatabaseEnum.folio, null);

    public BEnum getDatabase() { return (BEnum)get(database); }

    public void setDatabase(BEnum v) { set(database, v, null); }
    /*-end-database-*/

    /*-begin-state-*/
    public static final Property state = newProperty(67, BHaystackState.disconnected, null);

    /**
     * doConnect, doDisconnect, doPing, changed and connectOrPing all branch on this state. started
     * and stopped both reset it to disconnected.
     */
    public BHaystackState getState() { return (BHaystackState)get(state); }

    public void setState(BHaystackState v) { set(state, v, null); }
    /*-end-state-*/

    
    /*-begin-about-*/
    public static final Property about = newProperty(Flags.READONLY, "", 
    		BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

    /**
     * about, ops and formats are read-only. connectOrPing fills them with pretty-printed Zinc of
     * the last fetched about dict, ops grid and formats grid.
     */
    public String getAbout() { return getString(about); }

    public void setAbout(String v) { setString(about, v, null); }
    /*-end-about-*/

    
    /*-begin-ops-*/
    public static final Property ops = newProperty(Flags.READONLY, "", 
    		BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

    public String getOps() { return getString(ops); }

    public void setOps(String v) { setString(ops, v, null); }
    /*-end-ops-*/
    
    
    /*-begin-formats-*/
    public static final Property formats = newProperty(Flags.READONLY, "", 
    		BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

    public String getFormats() { return getString(formats); }

    public void setFormats(String v) { setString(formats, v, null); }
    /*-end-formats-*/
    
	/*-------------------------------
			POINT PROPERTY
	-------------------------------*/
	/*-begin-points-*/
	public static final Property points = newProperty(0, new BHaystackPointDeviceExt(), null);

	/**
	 * getExts walks this extension's subtree to collect proxy extensions.
	 */
	public BHaystackPointDeviceExt getPoints() { return (BHaystackPointDeviceExt)get(points); }
	
	public void setPoints(BHaystackPointDeviceExt v) { set(points, v, null); }
	/*-end-points-*/
	
    /*-begin-alarms-*/
	public static final Property alarms = newProperty(0, new BHaystackAlarms(), null);

	public BHaystackAlarms getAlarms() { return (BHaystackAlarms)get(alarms); }
	
	public void setAlarms(BHaystackAlarms v) { set(alarms, v, null); }
	/*-end-alarms-*/
	
	/*-begin-sites-*/
	public static final Property sites = newProperty(0, new BHaystackSites(), null);
	
	public BHaystackSites getSites() { return (BHaystackSites)get(sites); }
	
	public void setSites(BHaystackSites v) { set(sites, v, null); }
	/*-end-sites-*/
	
	/*-begin-exports-*/
	public static final Property exports = newProperty(0, new BHaystackExports(), null);
	
	/**
	 * performDisconnect cancels every export listed here.
	 */
	public BHaystackExports getExports() { return (BHaystackExports)get(exports); }
	
	public void setExports(BHaystackExports v) { set(exports, v, null); }
	/*-end-exports-*/
	
	
	////////////////////////////////////////////////////////////////
	// Actions
	////////////////////////////////////////////////////////////////

	/*-begin-connect-*/
	public static final Action connect = newAction(0, null);

	public void connect() { invoke(connect, null, null); }
	/*-end-connect-*/

	/*-begin-disconnect-*/
	public static final Action disconnect = newAction(0, null);

	public void disconnect() { invoke(disconnect, null, null); }
	/*-end-disconnect-*/

	/*-begin-eval-*/
	public static final Action eval = newAction(0, BString.DEFAULT, null);

	/**
	 * Runs doEval, which returns the result grid as Zinc text.
	 */
	public BString eval(BString axon) { return (BString)invoke(eval, axon, null); }
	/*-end-eval-*/

	/*-class BHaystackDevice-*/
	
	////////////////////////////////////////////////////////////////
	// Component
	////////////////////////////////////////////////////////////////

	
	public Type getType() { return TYPE; }

	public static final Type TYPE = Sys.loadType(BHaystackDevice.class);
	
	
	/*-----------------------------
			CLASS VARIABLES
	 -----------------------------*/
	private BHaystackNetwork network;
	/**
	 * Stays null until getClient opens a client, and performDisconnect sets it back to null. The
	 * wrapper methods below use it without a null check.
	 */
	private HGalvitoClient client;
	/**
	 * Hold the results of the last successful about, ops and formats calls. If client.about()
	 * throws, hAbout keeps its previous value, which is null before the first success.
	 */
	private HDict             hAbout;
	private HGrid             hOps;
	private HGrid             hFormats;
	
	/*-----------------------------
			MUTATERS
	 -----------------------------*/
	/**
	 * Called whenever any property changes for this device.
	 * 
	 * - If the Device's status property has changed, and the Device is working, check the new status and either connect or disconnect
	 * - If connectionTimeout or readTimeout have been changed enact those changes
	 */
	public void changed(Property p, Context c)
	{
		super.changed(p, c);

		// Values decoded while the station loads, or set before the component is running, never
		// trigger a connect, disconnect or timeout update.
		if ((c != Context.decoding) && (this.isRunning()))
		{
			if (p == status) {
				// Healthy means not down, disabled, fault or fatal fault. A healthy status
				// connects only from a disengaged state, and any other status disconnects only
				// from an engaged state. This avoids asking twice for the state the device is
				// already in.
				if (!isDown() && !isDisabled() && !isFault() && !isFatalFault())
				{
					if (getState().isDisengaged())
						connect();
				}
				else if (getState().isEngaged())
					disconnect();
			}

			// Only an open client is updated. With no client, the next getClient reads the new
			// values anyway.
			if ((p == connectionTimeout) || (p == readTimeout))
				updateTimeouts();
		}
	}
	
	/*-----------------------------
			CONNECT ACTION
	 -----------------------------*/
	public void doConnect()
	{
		// Does nothing when already engaged, disabled or in fatal fault. Otherwise the state
		// becomes connecting before the message is queued, so the property shows the pending
		// request while the work waits on the pool.
		if (getState().isEngaged() || this.isDisabled() || isFatalFault())
		{
			return;
		}
		setState(BHaystackState.connecting);
		enqueue(new DeviceConnectMessage(this));
	}
	
	/*-----------------------------
			DISCONNECT ACTION
	 -----------------------------*/
	public void doDisconnect()
	{
		// A disengaged device ignores disconnect. Otherwise the state becomes disconnecting before
		// the disconnect message is queued.
		if (getState().isDisengaged())
			return;
		else
			setState(BHaystackState.disconnecting);
		enqueue(new DeviceDisconnectMessage(this));
	}
	
	/*-----------------------------
			Haystack Eval ACTION
	 -----------------------------*/
	public BString doEval(BString axon)
	{
		// Sends the axon expression through the client opened by the last connect or ping, or
		// opens one when none is open. The result grid comes back as Zinc text.
		getClient(false);
		HGrid grid = eval(axon.getString());
		String gridStr = HZincWriter.gridToString(grid);
		return BString.make(gridStr);
	}
	/*-----------------------------
			PING ACTION
	 -----------------------------*/
	/** Ping is used to check that the Device is healthy. */
	public void doPing()
	{
		// Pings are ignored until the station reaches steady state. A connected device queues a
		// ping message, and a disconnected one starts a connect. Every other state, such as
		// connecting or disconnecting, does nothing.
		if (!Sys.atSteadyState())
			return;
		if (getState().isConnected())
			enqueue(new DevicePingMessage(this));
		else if (getState().isDisconnected())
			connect();
			
	}
	
    
	/*-----------------------------
			Enqueue Method
     *-----------------------------*/
	/** Enqueue a message runnable on the HaystackNetwork's
	thread pool worker. This is also called to enqueue
	actions for the component as well. 
	*/
	public void enqueue(Runnable r)
	{
		// Runs on the pool of the nearest BHaystackNetwork ancestor, which getHaystackNetwork
		// finds and caches.
		getHaystackNetwork().enqueue(r);
	}
	
	/*-----------------------------
			Eval Method
	 *-----------------------------*/
	public HGrid eval(String axon) 
	{
		// Precondition: client must be open, through connect, ping, doEval or getClient.
		return client.eval(axon);
	}
	
	/*-----------------------------
			getExts Method
	 *-----------------------------*/
	public BHaystackProxyExt[] getExts()
	{
		
		// The cursor walks the whole tree under the points extension, nested folders included, and
		// keeps each BHaystackProxyExt in walk order. An empty extension gives an empty array.
		ComponentTreeCursor cur = new ComponentTreeCursor(this.getPoints(), null);
		ArrayList ret = new ArrayList();
		while (cur.next(BHaystackProxyExt.class))
			ret.add(cur.get());
		BHaystackProxyExt[] ary = new BHaystackProxyExt[ret.size()];
		return (BHaystackProxyExt[])ret.toArray(ary);
	}
	
	/*-----------------------------
			COMMIT METHOD
	-----------------------------*/
	public HGrid commit(HGrid req, String op) throws Exception
	{
		// commit and hisWrite pass straight through to the open client. commit lets the client's
		// exceptions propagate.
		return client.commit(req, op);
	}
	
	/*-----------------------------
	HisWrite Method
	-----------------------------*/
	public void hisWrite(HRef id, HHisItem[] items)
	{
		client.hisWrite(id, items);
	}

	/*-----------------------------
	READ Methods
	 -----------------------------*/
	public HDict read(String filter) { return client.read(filter); }

	/**
	 * Each read and pointWrite wrapper delegates to the open client and returns its result
	 * unchanged.
	 */
	public HGrid readAll(String filter) { return client.readAll(filter); }

	public HDict readById(HRef id) { return client.readById(id); }

	public HGrid readByIds(HRef[] ids, boolean checked) { return client.readByIds(ids, checked); }

	public HGrid pointWrite(HRef id, int level, String who, HVal val, HNum dur) { return client.pointWrite(id, level, who, val, dur); }

	/*-----------------------------
			NETWORK METHODS
	 -----------------------------*/
	public Type getNetworkType() {return BHaystackNetwork.TYPE;}


	public BHaystackNetwork getHaystackNetwork()
	{
		// The first ancestor that is a BHaystackNetwork is cached. If none is found, null is
		// returned and the search repeats on the next call. started() clears the cache so the
		// lookup runs again.
		if (network == null)
			for (BComplex cur = this.getParent(); cur != null; cur = cur.getParent())
				if (cur instanceof BHaystackNetwork)
				{
					network = (BHaystackNetwork)cur;
					break;
				}
		return network;
	}
	/*-----------------------------
			CONNECTION METHODS
	-----------------------------*/
	public void performConnect() throws Exception 
	{
		// Connect and ping do the same work. connectOrPing uses the state to decide whether to
		// reopen the client or reuse it.
		connectOrPing();
	}

	public void performDisconnect() throws Exception 
	{
		// Dropping the client makes the next getClient open a new one. Each export is then
		// cancelled with a null context.
		client = null;
		BHaystackExport[] exports = this.getExports().getExports();
		for (int i = 0; i < exports.length; i++)
			exports[i].doCancel(null);
	}
	
	public void performPing() throws Exception 
	{
		connectOrPing();
	}
	
	/*-----------------------------
			Point Discovery
	 -----------------------------*/
	public void performDiscover(BHaystackPointDiscoveryJob job)
	{
	
		job.log("Starting Discovery...");
		job.progress();
		// getHaystackSites queries the open client for all site records. Every site becomes a
		// result keyed by its escaped dis followed by "?". Its nested equip results are added
		// under it the same way.
		BHaystackSite[] sites = this.getHaystackSites();
		job.log("Sites Discovered: " + sites.length);
		job.progress();
		for (int i=0; i<sites.length; i++)
		{
			BHaystackPointDiscoveryResult res = new BHaystackPointDiscoveryResult();
			res.setRecType(BHaystackRecTypeEnum.site);
			String dis = sites[i].getDict().getStr("dis");
			res.setDisplayName(dis);
			res.setId(sites[i].getId().toString());
			res.setTags(sites[i].getDict().toString());
			///////////////////////////////////////////////////
			//Walk the Equips(parents and children)(for each sites)
			///////////////////////////////////////////////////
			BHaystackEquip[] equip = sites[i].discoverEquip(this);
			// makeNav returns only top-level equips, with child equips already added as components
			// under their parents. discoverPoints then recurses into those children.
			BHaystackEquip[] equipNav = makeNav(equip);
			for (int n =0; n<equipNav.length; n++)
			{
				/////////////////////////////////
				//Walk the Points(for each Equip)
				/////////////////////////////////
				BHaystackPointDiscoveryResult eRes = discoverPoints(equipNav[n]);
				res.add(SlotPath.escape(eRes.getDisplayName()) + "?",eRes);
			}
			job.addResult(SlotPath.escape(dis) + "?", res);
		}
		job.progress();
		job.log("Discovery Complete");
	}
	/*-----------------------------
			Site Level Discovery
		-----------------------------*/
	public void performDiscover(BHaystackSiteDiscoveryJob job)
	{
	
		// Does the same site, equip and point walk as point discovery, but writes no log lines.
		job.progress();
		BHaystackSite[] sites = this.getHaystackSites();
		job.progress();
		for (int i=0; i<sites.length; i++)
		{
			BHaystackPointDiscoveryResult res = new BHaystackPointDiscoveryResult();
			res.setRecType(BHaystackRecTypeEnum.site);
			String dis = sites[i].getDict().getStr("dis");
			res.setDisplayName(dis);
			res.setId(sites[i].getId().toString());
			res.setTags(sites[i].getDict().toString());
			///////////////////////////////////////////////////
			//Walk the Equips(parents and children)(for each sites)
			///////////////////////////////////////////////////
			BHaystackEquip[] equip = sites[i].discoverEquip(this);
			BHaystackEquip[] equipNav = makeNav(equip);
			for (int n =0; n<equipNav.length; n++)
			{
				/////////////////////////////////
				//Walk the Points(for each Equip)
				/////////////////////////////////
				BHaystackPointDiscoveryResult eRes = discoverPoints(equipNav[n]);
				res.add(SlotPath.escape(eRes.getDisplayName()) + "?",eRes);
			}
			job.addResult(SlotPath.escape(dis) + "?", res);
		}
		job.progress();
		
	}
	/*-----------------------------
			Equip Discovery
		-----------------------------*/
	public BHaystackPointDiscoveryResult discoverPoints(BHaystackEquip equip)
	{
		// Builds an equip result with one child result per point returned by equip.discoverPoints.
		// It then recurses into the equips that makeNav added as children, so the result tree is
		// as deep as the equip nesting.
		BHaystackPointDiscoveryResult eRes = new BHaystackPointDiscoveryResult();
		eRes.setRecType(BHaystackRecTypeEnum.equip);
		String edis = equip.getDict().getStr("dis");
		eRes.setDisplayName(edis);
		eRes.setId(equip.getId().toString());
		eRes.setTags(equip.getDict().toString());
		BHaystackPoint[] point = equip.discoverPoints(this);
		for (int k=0; k<point.length; k++)
		{
			BHaystackPointDiscoveryResult pRes = new BHaystackPointDiscoveryResult();
			pRes.setRecType(BHaystackRecTypeEnum.point);
			String pdis = point[k].getDict().getStr("dis");
			pRes.setDisplayName(pdis);
			pRes.setId(point[k].getId().toString());
			pRes.setTags(point[k].getDict().toString());
			eRes.add(SlotPath.escape(pdis) + "?", pRes);
		}
		// These children are the BHaystackEquip components that makeNav added to this equip.
		// Equips that were never nested contribute none.
		BHaystackEquip[] kids = equip.getChildren(BHaystackEquip.class);
		for (int i=0; i<kids.length; i++)
		{
			BHaystackPointDiscoveryResult res = discoverPoints(kids[i]);
			eRes.add(SlotPath.escape(res.getDisplayName()) + "?", res);
		}
		return eRes;
	}
	
	public BHaystackEquip[] makeNav(BHaystackEquip[] equips)
	{
	    // Maps id to equip. If two equips share an id, the later one replaces the earlier. Map
	    // iteration order, not server order, sets the order of the returned array.
	    HashMap<HRef, BHaystackEquip> equipMap = new HashMap<HRef, BHaystackEquip>();
	    for (int i =0; i<equips.length; i++)
	    {
	        equipMap.put(equips[i].getId(), equips[i]);
        }
	    ArrayList<BHaystackEquip> equipList = new ArrayList<BHaystackEquip>(Arrays.asList(equips));
	    // A leaf is an equip that no other equip in the list names in its equipRef. Only leaves
	    // are moved in a pass, so a parent is not moved until its own children have been placed
	    // under it.
	    BHaystackEquip[] leafs = getLeafs(equipList);
	    for (int i =0; i<leafs.length; i++)
        {
	        HRef equipRef = leafs[i].getEquipRef();
	        // A leaf with no equipRef, or whose equipRef names an equip outside the list, stays
	        // top-level.
	        if (equipRef != null)
            {
                BHaystackEquip parentEquip = equipMap.get(equipRef);
                if (parentEquip != null)
                {
                    // The leaf leaves the top level and becomes a child component of its parent.
                    // This mutates the equips that were passed in.
                    equipMap.remove(leafs[i].getId());
                    parentEquip.add(leafs[i].getName(), leafs[i]);

                    //Add Again to get the map to update with changed equip
                    equipMap.put(parentEquip.getId(),  parentEquip);
                }
            }

        }
	    BHaystackEquip[] equipNav =   new BHaystackEquip[equipMap.size()];
	    equipNav = equipMap.values().toArray(equipNav);
	    // Nest again while some equips still reference other top-level equips
	    leafs = getLeafs(new ArrayList<BHaystackEquip>(Arrays.asList(equipNav)));
	    // Repeats while some, but not all, of the remaining equips are leaves. Example: A, B with
	    // equipRef A, and C with equipRef B. Pass 1 moves C under B, leaving {A, B}. Pass 2 moves
	    // B under A, leaving {A}, and then stops because 1 leaf equals 1 equip. It also stops when
	    // a pass nested nothing, as when the other equips reference each other in a cycle.
	    if ((leafs.length > 0) && (leafs.length != equipNav.length) && (equipNav.length < equips.length))
	        equipNav = makeNav(equipNav);

	    return equipNav;
	}

	public BHaystackEquip[] getLeafs(ArrayList<BHaystackEquip> equipList)
	{
	    // Compares every equip with every other one, which costs O(n²). An empty list gives an
	    // empty array.
	    ArrayList<BHaystackEquip> leafList = new ArrayList<BHaystackEquip>();
	    Iterator<BHaystackEquip> it = equipList.iterator();
        while (it.hasNext()) {
            BHaystackEquip nextEquip = it.next();
            if (!hasChildren(nextEquip, equipList))
                leafList.add(nextEquip);
        }
        return leafList.toArray(new BHaystackEquip[leafList.size()]);
	}

	public boolean hasChildren(BHaystackEquip curEquip, ArrayList<BHaystackEquip> equipList)
	{
	    // Only direct equipRef links within the given list count. Equips outside the list are not
	    // considered.
	    Iterator<BHaystackEquip> it = equipList.iterator();
        while (it.hasNext()) {
            BHaystackEquip nextEquip = it.next();
            HRef equipRef = nextEquip.getEquipRef();
            if ((equipRef != null) && (equipRef.equals(curEquip.getId())))
                return true;
        }
        return false;
	}
	/*-----------------------------
			Over-rides
	 -----------------------------*/
	/**
	 * Called when a matching ping return from the device.  Calls HaystackNetwork.pingOk.
	 */
	public void pingOk()
	{
		// Records the ping success on this device and then on the parent network.
		super.pingOk();
		getHaystackNetwork().pingOk();
	}
	
	/** Honor incoming POSTs and seam into enqueue. */
	public IFuture post(Action a, BValue arg, Context cx)
	{ enqueue(new Invocation(this, a, arg, cx));  return null; }
	
	/** Call doPing(). */
	public IFuture postPing()
	{
		// doPing runs on the caller's thread, and any exception it throws is swallowed. Null is
		// returned, so there is no future to wait on.
		try { doPing(); }
		catch(Exception e) { }
		return null;
	}
	
	@Override
	public void started() throws Exception 
	{
		try
		{
			// Every start begins from disconnected and health down, and clears the cached network
			// before the base start runs. Failures while setting these values are ignored.
			setState(BHaystackState.disconnected);
			getHealth().setDown(true);
		} 
		catch (Exception e) { }
		network = null;
		super.started();
	}
	
	@Override
	public void stopped() throws Exception 
	{
		try
		{
			// Stopping marks the device disconnected and down. It does not clear the client field.
			setState(BHaystackState.disconnected);
			getHealth().setDown(true);
		}
		catch (Exception e) { }
		super.stopped();
	}
	
	/*-----------------------------
	 			CONNECTION
	 -----------------------------*/
	protected HClient getClient(boolean update)
	{
	
		// Casting to int keeps only the low 32 bits. Durations above about 24.8 days (2147483647
		// ms) would wrap.
		int connTimeout = (int)this.getConnectionTimeout().getMillis();
        int readTimeout = (int)this.getReadTimeout().getMillis();
        // An existing client is reused unless update is true. Edits to url, userName or pass only
        // take effect once a caller asks for a new client.
        if (update || client == null)
    	{
        	if (getOverrideNetworkAuth())
    			client = HGalvitoClient.open(this.getUrl(), this.getUserName(), this.getPass().getValue().trim(), connTimeout, readTimeout);
    		else //Use the Network's Authentication
                client = HGalvitoClient.open(this.getUrl(), this.getHaystackNetwork().getUserName(), this.getHaystackNetwork().getPass().getValue().trim(), connTimeout, readTimeout);
    	}
		return client;
	}

	private void connectOrPing() throws Exception
	{

        // A device that is not connected, such as during a connect, always gets a fresh client,
        // while a ping reuses the current one. about runs first because it can reopen the client,
        // and ops and formats then use that client. Each check runs right after its fetch, before
        // the text is published.
        getClient(!getState().isConnected());
        about();
        setAbout(HaystackUtil.getZincPretty(hAbout));
        ops();
        verifyOps();
        setOps(HaystackUtil.getZincPretty(hOps));
        formats();
        verifyFormats();
        setFormats(HaystackUtil.getZincPretty(hFormats));

	}
	
	private void about()
	{
            try
            {
            	// Any failure here is not rethrown. The client is reopened and hAbout keeps its
            	// old value, so connectOrPing goes on to ops with the new client.
            	hAbout = client.about();
            }
            //If the server timed out/net down/power off
            //we reset the client in hopes it gets better
            catch (Exception e)
            {
                getClient(true);
            }
	}
	private void ops()
	{
		// ops and formats have no catch, so their exceptions propagate out of performConnect and
		// performPing.
		hOps = client.ops();
	}
	
	private void updateTimeouts()
	{
		// Only an open client is updated. The values are cast to int milliseconds, as in
		// getClient.
		if (this.client != null)
		{
			this.client.setConnectTimeout((int)this.getConnectionTimeout().getMillis());
			this.client.setReadTimeout((int)this.getReadTimeout().getMillis());
		}
	}
    private void formats()
    {
            hFormats  = client.formats();
    }
    private BHaystackSite[] getHaystackSites()
    {
    	// Uses the Haystack filter "site", which matches every record tagged site. Each row is
    	// wrapped as a BHaystackSite, so no rows gives an empty array.
    	HGrid hSites = client.readAll("site");
    	int numRows = hSites.numRows();
    	BHaystackSite[] sites = new BHaystackSite[numRows];
    	for (int i = 0; i < numRows; i++)
    		sites[i] = new BHaystackSite(hSites.row(i));
    	
    	return sites;
    }
    /*-----------------------------
    		Ops and Formats
     -----------------------------*/
    private void verifyOps() throws Exception
    {
    	// The ops grid must have name and summary columns and must list the about, ops, formats
    	// and read operations. Each check is handed to client.verify, or to client.fail through
    	// verifyGridContains.
    	client.verify(hOps.col("name") != null);
        client.verify(hOps.col("summary") != null);
        verifyGridContains(hOps, "name", "about");
        verifyGridContains(hOps, "name", "ops");
        verifyGridContains(hOps, "name", "formats");
        verifyGridContains(hOps, "name", "read");
    }

    private void verifyFormats() throws Exception
    {
    	// The formats grid must have mime, receive and send columns and must list the text/plain
    	// and text/zinc mime types.
    	client.verify(hFormats.col("mime") != null);
        client.verify(hFormats.col("receive") != null);
        client.verify(hFormats.col("send") != null);
        verifyGridContains(hFormats, "mime", "text/plain");
        verifyGridContains(hFormats, "mime", "text/zinc");
    	
    }

    private void verifyGridContains(HGrid g, String col, String val)
    {
    	// Wraps the text as HStr so it is compared by Haystack value equality with the cell
    	// values.
    	verifyGridContains(g, col, HStr.make(val));
    }

    private void verifyGridContains(HGrid g, String col, HVal val)
    {
    	boolean found = false;
        for (int i=0; i<g.numRows(); ++i)
        {
        	// The unchecked get returns null when a row lacks the column, so such rows are
        	// skipped. The scan stops at the first match. With no match, it prints to stdout and
        	// calls client.fail().
        	HVal x = g.row(i).get(col, false);
        	if (x != null && x.equals(val))
            { found = true; break; }
        }
        if (!found)
        {
        	System.out.println("verifyGridContains " + col + "=" + val + " failed!" );
        	client.fail();
        }
    }

	/**
	 * Static and public, so one object is shared by every device instance and by any code that can
	 * reach this class.
	 */
	public static Object syncWriteObj = new Object();

}
