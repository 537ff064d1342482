/*
 * Resolves the components of a Niagara hierarchy and reads their existing records from a Haystack
 * server. Each component is encoded on a thread pool, existing records are updated and new ones
 * added, and history samples can be written for them. A run goes through performExport:
 * resolveHierarchy fills elems, getGrid reads the server ids, makeMessages pairs rows with
 * elements, checkThreads polls the encoders, exportData commits, and exportHistories writes
 * samples. The lists subList, subIdList and subEncodingList are rebuilt under syncUpdate and stay
 * index-aligned; SubscriptionUpdater reads them when MySubscriber reports a changed control point.
 * cancelExport is checked only between the numbered steps.
 */
package com.galvito.haystack.export;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.enums.BHaystackDatabaseEnum;
import com.galvito.haystack.enums.BHaystackPrependIdEnum;
import com.galvito.haystack.history.BHistoryFilterOptions;
import com.galvito.haystack.history.BHistoryUtil;
import com.galvito.haystack.message.HaystackElemEncodeMessage;
import com.galvito.haystack.message.HierarchyExportMessage;
import com.galvito.haystack.util.ArrayUtil;
import com.galvito.haystack.util.BHaystackTagUtil;
import com.galvito.haystack.util.ComponentUtil;
import com.tridium.nd.history.BNiagaraHistoryImport;
import com.tridium.nd.history.BNiagaraSystemHistoryImport;
import com.tridium.nd.point.BNiagaraProxyExt;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.hierarchy.BHierarchy;
import javax.baja.hierarchy.BLevelDef;
import javax.baja.hierarchy.BLevelElem;
import javax.baja.hierarchy.BQueryLevelDef;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BComponentEventMask;
import javax.baja.sys.BEnum;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.timezone.BTimeZone;

import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.HTimeZone;
import org.projecthaystack.UnknownNameException;
import org.projecthaystack.client.CallErrException;

/**
 * Export component for one hierarchy ord; it may only sit under a BHaystackExports parent, and its
 * read-only counters report the progress of the last run.
 */
public class BHaystackHierarchyExport extends BHaystackExport
{
	/**
	 * Returns quietly when this export or its device is disabled, or when the health says an
	 * export is already running; otherwise it queues a HierarchyExportMessage on the device
	 * instead of exporting on the caller's thread.
	 */
	public void doExport(Context cx) throws Exception	
	{
		if (!getEnabled())
			return;
			
		if (!getDevice().getEnabled())
			return;
			
		if (getHealth().getExporting())
		{
			return;
		}
		
		HierarchyExportMessage exportMsg = new HierarchyExportMessage(this);
		getDevice().enqueue(exportMsg);
	}
	
	/**
	 * Only raises the flag; the running export sees it at its next performCancel check, so
	 * encoding work already posted keeps going until the polling loop ends.
	 */
	public void doCancel(Context cx) throws Exception	
	{
		cancelExport = true;
	}
	
	/**
	 * Handler for the updateSubscriptions action and also called directly. It drops every existing
	 * subscription first, so the count set at the end reflects only the elements of the current
	 * elems array; when subscriptions are disabled it ends at zero.
	 */
	public void doUpdateSubscriptions()
	{
		int subscriptions = 0;
		
		clearSubscriptions();

		if (getEnableSubscriptions())
		{
			// The mask takes in PROPERTY_CHANGED, which the subscriber waits for.
			subscriber.setMask(BComponentEventMask.make(8192 | (1 << BComponentEvent.PROPERTY_CHANGED)));
			// Each subscribed component is leased for 60 minutes; 60 minutes is 3,600,000 ms.
			long leaseTimeMillis = BRelTime.makeMinutes(60).getMillis();

			for (int i = 0; i < elems.length; i++)
			{
				// Resolving an element's entity ord can throw, which ends the loop and leaves the
				// subscriptions count unset for this call; atSteadyState and changed catch that.
				BComponent comp = (BComponent) elems[i].getEntityOrd()
						.get();
				subscriber.subscribe(comp);
				comp.lease(0,leaseTimeMillis);
				subscriptions++;
			}
		}
		
		setSubscriptions(subscriptions);
	}
	
	/**
	 * Called between the steps of performExport with the step number; when a cancel is pending it
	 * records the failure through exportFail and throws, which ends performExport at that step,
	 * for example "Export Cancelled At Step: 3".
	 */
	public void performCancel(int step) throws Exception
	{
		if (cancelExport)
		{
			Exception e = new Exception("Export Cancelled At Step: " + step);
			exportFail(e);
			throw e;
		}
	}
	
	/**
	 * The order matters: elems must be resolved before subscriptions and grid reads, every encoder
	 * must finish before records are combined, and the subscription lists must be rebuilt before
	 * exportHistories reads subList.
	 */
	public void performExport() throws Exception
	{
		try
		{
			// Clears any cancel left over from before, so a cancel only affects the run in
			// progress.
			cancelExport = false;

			// Every counter is zeroed so the properties show only this run's numbers.
			setHierarchyElements(0);
			setSubscriptions(0);
			setEncoded(0);
			setExported(0);
			setFailed(0);
			setHistoriesResolved(0);
			setHistoriesExported(0);
			setHistoriesFailed(0);
			
			// Throws when the hierarchy has no query level, which ends the run before any
			// subscription or server call.
			resolveHierarchy();
			
			performCancel(1);
			
			doUpdateSubscriptions();
	
			performCancel(2);
			
			// gridData holds the read grid, the server ids and the elements, index-aligned with
			// each other.
			Object[] gridData = getGrid(elems);
	
			HGrid grid = (HGrid) gridData[0];
			ArrayList<HRef> idListMaster = (ArrayList<HRef>) gridData[1];
			// makeMessages removes matched ids from the list it gets, so it is handed a copy;
			// elemList is not copied and is shrunk in the same way.
			ArrayList<HRef> idList = (ArrayList<HRef>) idListMaster.clone();
			ArrayList<BLevelElem> elemList = (ArrayList<BLevelElem>) gridData[2];
	
			// Gives one message per element: elements whose id came back in the grid carry their
			// row, the rest carry none.
			HaystackElemEncodeMessage[] encodeMsg = makeMessages(grid, idList,
					elemList);
	
			performCancel(3);
			
			// Posts every message to the exports thread pool; the messages set their own finished
			// and error flags, which checkThreads reads.
			enqueue(encodeMsg);
	
			performCancel(4);
			
			// Poll threads for completion
			grid = null;
			idList.clear();
			idList = null;
			boolean finished = false;
			// Polls every 100 ms, updating the encoded and failed counters each time, until every
			// message reports finished; no timeout applies, so one message that never finishes
			// keeps this loop running.
			while (!finished)
			{
				Object[] threadData = checkThreads(encodeMsg);
				finished = (Boolean) threadData[0];
	
				setEncoded((Integer) threadData[1]);
				setFailed((Integer) threadData[2]);
	
				if (finished)
				{
					break;
				}
				try
				{
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			// From here on the encoder results are used, so a cancel seen now skips the commit.
			performCancel(5);
	
			// build subscription mapping
			synchronized (syncUpdate)
			{
				// The four lists are rebuilt from scratch for every run; the lock keeps
				// SubscriptionUpdater from reading them while they are half built.
				subList.clear();
				subIdList.clear();
				subEncodingList.clear();
				subRecList.clear();
				for (int i = 0; i < encodeMsg.length; i++)
				{
					if (!encodeMsg[i].error)
					{
						subEncodingList.add(i, encodeMsg[i].nRec);
						subRecList.add(i, encodeMsg[i].eRec);
						subIdList.add(i, encodeMsg[i].nRec.getRef("id"));
	
						try
						{
							// A component whose ord no longer resolves is stored as null, which
							// exportHistories skips.
							subList.add(i, (BComponent) encodeMsg[i].elem
									.getEntityOrd().get());
						}
						catch (Exception e)
						{
							subList.add(i, null);
						}
						
					}
					else
					{
						// keep all lists index-aligned with the messages
						subEncodingList.add(i, null);
						subRecList.add(i, null);
						subIdList.add(i, null);
						subList.add(i, null);
					}
				}
	
				getLogger().fine("Exporting Encoded Data...");
				// subRecList already holds one eRec per message, or null; the records returned by
				// the commit are appended, and exportHistories searches the whole list for a
				// matching id.
				subRecList.addAll(exportData(encodeMsg));
				getLogger().fine("Encoded Data Exported.");
	
			}
			
			performCancel(6);

			// Histories are written only after the records exist on the server, since each write
			// needs a record whose id matches the component.
			if (getExportHistories())
			{
				// export histories
				BHaystackExportHistoryMerger[] mergers = this.getMergers();
				// compatibility check
				if (mergers.length > 0)
				{
					getLogger().warning(
							"Deprecated mergers detected on will be ignored for this export. Please use history options for merge options. "
									+ "Rename functionality previously used in the merger is not currently supported in this version.");
				}

				getLogger().fine("Exporting histories...");
				// Merge, primary, algorithm and include-deleted settings all come from
				// historyOptions; the deprecated mergers are only counted for the warning above.
				exportHistories(subList, subRecList, getHistoryOptions().getMerge(),
						getHistoryOptions().getPrimaryHistory(), getHistoryOptions().getAlgorithm(),
						getHistoryOptions().getIncludeDeleted());

			}
		}
		finally
		{
			// Runs on success, on cancel and on failure, so a cancel requested during this run
			// never carries into the next.
			cancelExport = false;
		}
	}

	/**
	 * For each subscribed component this finds the exported record whose id is getExportId, or
	 * ends with ":" and it, merges its histories and writes only samples after the record's
	 * hisEnd. Resolved counts components with at least one history. Exported and failed move only
	 * when there are records to write.
	 */
	private void exportHistories(ArrayList<BComponent> subList,
			ArrayList<HDict> dictList, boolean merge, BEnum primary, BEnum algorithm, boolean includeDeleted)
	{
		int historiesResolved = 0;
		int historiesExported = 0;
		int historiesFailed = 0;

		// The history source map is built once and reused for every component in the loop.
		Map<String, List<BIHistory>> hisSrcMap = historyUtil.getHistorySourceMap();

		Iterator<BComponent> it = subList.iterator();
		while (it.hasNext())
		{
			BComponent c = it.next();
			// Null entries come from failed encodings or unresolvable ords, and keep the list
			// aligned with the messages.
			if (c == null)
			{
				continue;
			}
			// The id the export wrote for the component. Example: "S1-12ab".
			HRef niagId = HRef.make(getExportId(c));

			HDict eRecord = null;

			// Both sides get a leading ":" so the whole id must match: "p:demo:r:S1-12ab" becomes
			// ":p:demo:r:S1-12ab", which ends with ":S1-12ab", and so does the plain ":S1-12ab",
			// but ":XS1-12ab" does not match. The first match wins.
			eRecord = dictList.stream()
					.filter(record -> record != null)
					.filter(record -> (":" + record.getRef("id")).endsWith(":" + niagId))
					.findFirst()
					.orElse(null);

			if (eRecord != null)
			{
				Map<BIHistory, String> hisCompMap = historyUtil.getHistories(c, hisSrcMap);
				
				if (hisCompMap.size() > 0)
				{
					historiesResolved++;
					setHistoriesResolved(historiesResolved);
					
					// The histories found for the component are ordered by the merge, primary and
					// algorithm options before merging.
					LinkedList<BIHistory> prioritizedList = historyUtil.prioritizeHistories(hisCompMap, merge, primary, algorithm, includeDeleted);

					BAbsTime hisEnd = null;
					try
					{
						// hisEnd is the time of the last sample already on the server; when it is
						// missing or fails to parse, the merge is given null as its start.
						if (eRecord.has("hisEnd"))
						{
							HDateTime end = HDateTime.make(eRecord.get("hisEnd").toString());
							hisEnd = BAbsTime.make(end.millis());
							hisEnd = hisEnd.add(BRelTime.makeSeconds(1));
							// One second is added and the milliseconds dropped, giving the next
							// whole second: 10:00:00.250 becomes 10:00:01.250 and then
							// 10:00:01.000, so the sample already stored is not sent again.
							hisEnd = BAbsTime.make(hisEnd.getMillis() - hisEnd.getMillisecond());
						}
					}
					catch (Exception e1)
					{
						
					}
					
					// The configured time zone is passed only when useTimeZone is set; otherwise
					// null is passed. The time range filter from historyOptions also applies.
					HHisItem[] records = historyUtil.mergeHistories(prioritizedList, hisEnd, null, getUseTimeZone() ? getTimeZone().getJavaTimeZone() : null, getHistoryOptions().getTimeRangeFilter());
			    	logRecords(records, niagId);
					if (records.length > 0)
					{
						try
						{
							// A failed write counts against this component only; the loop carries
							// on with the next one.
							hisWrite(niagId, records);
							historiesExported++;
						}
						catch (Exception e1)
						{
							historiesFailed++;
						}
						setHistoriesExported(historiesExported);
						setHistoriesFailed(historiesFailed);
					}
				}
			}
			else
			{
				getLogger().warning("No corresponding record for source could be determined in target database for history export: " + c.getSlotPathOrd()
						+ ":" + niagId);
			}
		}
	}

	/**
	 * Logs the count and the first and last items at finest level; null and empty arrays get their
	 * own message and no item lookup.
	 */
	private void logRecords(HHisItem[] records, HRef id)
	{
		if (records == null)
		{
			getLogger().finest("Null History array detected for " + id);
			return;
		}
		
    	if (records.length <= 0)
    	{
    		getLogger().finest("No Histories resolved for " + id);
    		return;
    	}
    	
		try
		{
			HHisItem firstRec = records[0];
			HHisItem lastRec = records[records.length-1];
			getLogger().finest("Records Resolved: " +  records.length);
			getLogger().finest("First Record Resolved: " + firstRec);
			getLogger().finest("Last Record Resolved: " + lastRec);
			getLogger().finest("Writing " + records.length + " history records for " + id);	
		}
		catch (Exception e)
		{
			getLogger().throwing(this.getClass().getName(), "logRecords", e);
		}
	}

    /**
     * Linear search of the histories array loaded by getHistoryConfigs; both the device name and
     * the history name must match exactly, and null comes back when none does.
     */
    private BIHistory getHistoryInDevice(String hisNameSearch, String devName)
	{
    	for (int i = 0 ; i < histories.length; i++)
    	{
    		String hisDevName = histories[i].getId().getDeviceName();
    		if (hisDevName.equals(devName))
			{
    			String hisName = histories[i].getId().getHistoryName();
    			if (hisName.equals(hisNameSearch))
    			{
    				return histories[i];
    			}
			}
    	}
		return null;
	}

	/**
	 * Resolves the hierarchy and subscribes when the station reaches steady state; the finally
	 * block queues a new SubscriptionUpdater on the network even when that resolve fails, and
	 * keeps it in updater so stopped can end it.
	 */
	public void atSteadyState()
    {
		try
        {
			resolveHierarchy();
			doUpdateSubscriptions();
		}
        catch (Exception e)
        {
			e.printStackTrace();
		}
        finally
		{
			// Each steady state queues a fresh updater, and the field is pointed at the latest
			// one.
			getDevice().getHaystackNetwork().enqueue(updater = new SubscriptionUpdater());
		}
    }

	/**
	 * Ends the updater that atSteadyState enqueued; the next steady state enqueues a new one.
	 */
	public void stopped()
	{
		if (updater != null)
			updater.allowedRun = false;
	}
	
	/**
	 * Only the enableSubscriptions property is handled, and only while running: turning it on
	 * subscribes every element, turning it off drops every subscription. Errors here are
	 * swallowed.
	 */
	public void changed(Property p, Context cx)
	{
		if (!isRunning())
			return;
		
		if (p == enableSubscriptions)
		{
			try
			{
				if (getEnableSubscriptions())
				{
					doUpdateSubscriptions();
				}
				else
				{
					clearSubscriptions();
				}
			}
			catch (Exception e)
			{

			}
		}
	}
	
	/**
	 * Keeps this export under a BHaystackExports container, from which getExports takes the thread
	 * pool.
	 */
	@Override
	public boolean isParentLegal(BComponent parent)
	{
		return parent instanceof BHaystackExports;
	}

	/**
	 * Returns a copy of rec in which the "tz" tag is set to the configured time zone's Haystack
	 * name, replacing any tz already there.
	 */
	public HDict overrideTimeZone(HDict rec)
	{
		TimeZone tz = getTimeZone().getJavaTimeZone();
		HTimeZone hTz = HTimeZone.make(tz);

		HDictBuilder b = new HDictBuilder();
		b.add(rec);
		b.add("tz", hTz.toString());
		return b.toDict();
	}

	/**
	 * Walks the hierarchy's component tree and collects every BLevelDef below it, in cursor order;
	 * the hierarchy itself is skipped if the cursor returns it.
	 */
	private BLevelDef[] getLevelDefs(BHierarchy h)
	{
		ComponentTreeCursor cur = new ComponentTreeCursor(h, null);
		ArrayList ret = new ArrayList();
		while (cur.next(BLevelDef.class))
		{
			if (!cur.get().equals(h))
			{
				ret.add(cur.get());
			}
		}
		BLevelDef[] ary = new BLevelDef[ret.size()];
		return (BLevelDef[]) ret.toArray(ary);
	}

	/**
	 * Logs the history id at finest level when its time zone cannot be converted, then rethrows.
	 */
	public HTimeZone getTimeZone(BHistoryConfig config)
	{
		try
		{
			TimeZone tz = config.getTimeZone().getJavaTimeZone();
			return HTimeZone.make(tz);
		}
		catch (Exception e)
		{
			getLogger().finest("Resolving Time Zone Failure: " + config.getId());
			throw e;
		}
	}
	
	/**
	 * Returns the records after the record's hisEnd, without the one-second step used in
	 * exportHistories, up to queryUntil. When hisEnd is missing or fails to parse, null is passed
	 * as the query start.
	 */
	public HHisItem[] getRecords(HDict rec, HTimeZone hTz, BHistoryConfig config, BAbsTime queryUntil)
	{
		BAbsTime hisEnd = null;
		try
		{
			if (rec.has("hisEnd"))
			{
				HDateTime end = HDateTime.make(rec.get("hisEnd").toString());
				hisEnd = BAbsTime.make(end.millis());
			}
		}
		catch (Exception e)
		{
			
		}

		// The connection is opened on first use through getHistoryDatabase.
		if (hConn == null)
			getHistoryDatabase();
		BIHistory history = hConn.getHistory(config.getId());

		getLogger().finer("Querying records from " + hisEnd + " to " + queryUntil);
		// Queries the history by time through the open connection; conversion to Haystack items
		// happens in convertHistories.
		BITable<BHistoryRecord> table = hConn.timeQuery(history, hisEnd, queryUntil);

		return convertHistories(table, hTz, history);
	}

	public HHisItem[] convertHistories(BITable<BHistoryRecord> table, HTimeZone hTz, BIHistory history)
	{
		
		LinkedList<HHisItem> hisItemList = BHistoryUtil.convertHistories(table, hTz, history, getLogger());

		HHisItem[] recs = new HHisItem[hisItemList.size()];
		return hisItemList.toArray(recs);
	}

	/**
	 * Chooses which source ord of a history counts as its primary source. History extensions take
	 * precedence, imports are skipped, and otherwise the first source that resolves is used.
	 * Sources that fail to resolve are ignored; if none is chosen the first ord in the list is
	 * used, and null comes back only for an empty list.
	 */
	public String getPrimaryHistorySourceOrd(BIHistory history)
	{
		String primaryOrd = null;
		BOrdList ordList = history.getConfig().getSource();
		Iterator<BOrd> it = ordList.iterator();
		while (it.hasNext())
		{
			BOrd srcOrd = it.next();
			try
			{
				BObject srcObj = srcOrd.get(this);

				// A later extension replaces the current choice only when the current one is not
				// an extension: sources [point A, extension B] end with B, while [extension B,
				// extension C] keep B.
				if (srcObj instanceof BHistoryExt)
				{
					// history extensions are likely to be single source history
					// records
					if (primaryOrd == null)
					{
						primaryOrd = srcOrd.toString();
					}
					else
					{
						try
						{
							// The current choice is resolved again to check its type; when that
							// fails the choice is kept.
							BObject curPrimObj = BOrd.make(primaryOrd).get(this);
							if (!(curPrimObj instanceof BHistoryExt))
							{
								primaryOrd = srcOrd.toString();
							}
						}
						catch (Exception e)
						{

						}
					}
				}
				else if ((srcObj instanceof BNiagaraHistoryImport) || (srcObj instanceof BNiagaraSystemHistoryImport))
				{
					// exclude imports because they will likely be from restricted sources
				}
				else
				{
					if (primaryOrd == null)
					{
						primaryOrd = srcOrd.toString();
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		
		// Fallback when every source failed to resolve or was an import.
		if ((ordList.size() > 0) && primaryOrd == null)
		{
			primaryOrd = ordList.get(0).toString();
		}

		return primaryOrd;
	}

	/**
	 * Finds the entry in hisSrc that matches the component's slot path and returns its index,
	 * which is also its index in histories; -1 means no match. histories must already be loaded by
	 * getHistoryConfigs, since hisSrc is index-aligned with it.
	 */
	public int getPrimaryHistoryIndex(BComponent c, ArrayList<BOrd> hisSrc)
	{
		BOrd slotPathOrd = c.getSlotPathOrd();
		getLogger().finest("PrimaryHistorySlotPath: " + slotPathOrd);
		
		int ix = -1;
		// indexOf and lastIndexOf being equal means exactly one history has this component as its
		// source.
		int ixFirst = hisSrc.indexOf(slotPathOrd);
		if (ixFirst >= 0)
		{
			int ixLast = hisSrc.lastIndexOf(slotPathOrd);

			if (ixFirst == ixLast)
			{
				ix = ixFirst;
				getLogger().finest("Single Component History for Primary: " + histories[ix].getId());
			}
			else
			{
				// With several matches the first is taken, and a later one replaces it only if its
				// device name is this station's name and the current one's is not; among several
				// local histories the first stays.
				getLogger().finest("Searching Multiple Component Histories for Primary...");
				String stationName = Sys.getStation().getStationName();
				Iterator<BOrd> it = hisSrc.iterator();
				int itIx = 0; 
				while (it.hasNext())
				{
					BOrd srcOrd = it.next();
					if (srcOrd != null && srcOrd.equals(slotPathOrd))
					{
						getLogger().finest("Possible Primary: " + histories[itIx].getId());
						if (ix < 0)
						{
							getLogger().finest("Making History Primary: " + histories[itIx].getId());
							ix = itIx;
						}
						else
						{
							// prefer histories from this station
							String hisDevName = histories[itIx].getConfig().getId().getDeviceName();
							if (hisDevName.equals(stationName))
							{
								String curHisDevName = histories[ix].getConfig().getId().getDeviceName();
								if (!curHisDevName.equals(stationName))
								{
									getLogger().finest("Making History Primary: " + histories[itIx].getId());
									ix = itIx;
								}
							}
						}
					}
					itIx++;
				}
			}
		}
		
		return ix;
	}

	/**
	 * Maps each component to a history config and returns three index-aligned arrays of configs,
	 * refs and records, only for components that matched. A local history whose source resolves is
	 * tried first; otherwise, for a Niagara proxy point, a history from the same remote device
	 * whose source ord equals the point id.
	 */
	public Object[] getHistoryConfigs(BComponent[] components, HRef[] refs, HDict[] recs)
	{
		histories = getHistoryDatabase().getHistories();
		ArrayList<BOrd> hisSrc = new ArrayList<BOrd>();
		for (int i = 0; i < histories.length; i++)
		{
			try
			{
				String srcOrd = getPrimaryHistorySourceOrd(histories[i]);
				// Source ords are reduced to the owning component: "station:|" is removed and the
				// last path segment dropped, so "slot:/Floor1/AHU/historyExt" becomes
				// "slot:/Floor1/AHU", which is comparable with a component's slot path ord.
				srcOrd = TextUtil.replace(srcOrd, "station:|", "");
				// A slash at index 0 or no slash at all leaves the ord whole.
				int ix = srcOrd.lastIndexOf('/');
				if (ix > 0)
				{
					srcOrd = srcOrd.substring(0, ix);
				}
				hisSrc.add(i, BOrd.make(srcOrd));
			}
			catch (Exception e)
			{
				hisSrc.add(i, null);
			}
		}

		ArrayList<BHistoryConfig> hisConfigList = new ArrayList<BHistoryConfig>();
		ArrayList<HRef> refsRetList = new ArrayList<HRef>();
		ArrayList<HDict> recsRetList = new ArrayList<HDict>();

		// matchIx counts the matches, so the three result lists grow together and stay aligned.
		int matchIx = 0;
		for (int i = 0; i < components.length; i++)
		{
			// The index is also valid for histories, since hisSrc was filled in the same order.
			int ix = getPrimaryHistoryIndex(components[i], hisSrc);
			boolean localResolved = false;
			if (ix >= 0)
			{
				getLogger().finest("Resolving Local History for " + components[i].getNavOrd() + "...");
				try
				{
					// A component counts as locally resolved only if its history's primary source
					// ord still resolves from this component.
					String srcOrd = getPrimaryHistorySourceOrd(histories[ix]);
					BObject obj = BOrd.make(srcOrd).get(this);
					getLogger().finest("Local Resolve Check " + components[i].getNavOrd() + ":" + obj);
					localResolved = true;
					getLogger().finest("Local History resolved for " + components[i].getNavOrd() + ":" + hisSrc.get(ix));
				}
				catch (Exception e1)
				{
				}
				
				if (localResolved)
				{
					hisConfigList.add(matchIx, histories[ix].getConfig());
					refsRetList.add(matchIx, refs[i]);
					recsRetList.add(matchIx, recs[i]);
					matchIx++;
				}
			}

			// Reached both when no local history matched and when its source failed to resolve.
			if (!localResolved)
			{
				if (components[i] instanceof BControlPoint)
				{
					getLogger().finest("Resolving Remote History Source for " + components[i].getNavOrd() + "...");
					BAbstractProxyExt ext = ((BControlPoint) components[i]).getProxyExt();
					if (ext instanceof BNiagaraProxyExt)
					{
						// The remote point id is compared after removing "station:|", the same
						// form used for hisSrc.
						String pId = ((BString) ext.get("pointId")).getString();
						String devName = ((BNiagaraProxyExt) ext).getDevice().getName();

						pId = TextUtil.replace(pId, "station:|", "");
						BOrd niagOrd = BOrd.make(pId);
						
						ix = hisSrc.indexOf(niagOrd);
						if (ix >= 0)
						{
							String hDevName  = histories[ix].getConfig().getId().getDeviceName();
							// The history must come from the same remote device as the proxy, so
							// an equal ord from another station does not match.
							if (devName.equals(hDevName))
							{
								getLogger().finest("Remote History Source resolved for " + components[i].getNavOrd() + ":" + hisSrc.get(ix));
								hisConfigList.add(matchIx, histories[ix].getConfig());
								refsRetList.add(matchIx, refs[i]);
								recsRetList.add(matchIx, recs[i]);
								matchIx++;
							}
						}
					}
				}
			}
		}

		BHistoryConfig[] configs = new BHistoryConfig[hisConfigList.size()];
		HRef[] idRefs = new HRef[refsRetList.size()];
		HDict[] recsRet = new HDict[recsRetList.size()];
		Object[] ret = { hisConfigList.toArray(configs), refsRetList.toArray(idRefs), recsRetList.toArray(recsRet) };

		return ret;
	}
	
	/**
	 * Static, so the history database is looked up once and shared by every instance.
	 */
	private static BHistoryDatabase hdb = null;
	/**
	 * Per-instance connection into that database; getHistoryDatabase replaces it on each call.
	 */
	private HistorySpaceConnection hConn;


	/**
	 * Every history in the database, filled by getHistoryConfigs; hisSrc and the primary-index
	 * search rely on its order.
	 */
	private BIHistory[] histories;

	/**
	 * Caches the database from the history service, then closes any open connection and opens a
	 * new one, so each call leaves hConn new. Errors on close are ignored.
	 */
	private BHistoryDatabase getHistoryDatabase()
	{
		if (hdb == null)
		{
			BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
			hdb = service.getDatabase();
		}

		if (hConn != null)
		{
			try
			{
				hConn.close();
			}
			catch (Exception e)
			{
			}
		}

		hConn = hdb.getConnection(null);

		return hdb;
	}

	@Override
	public Type getType()
	{
		return TYPE;
	}
	
	/**
	 * Unsubscribes everything and replaces the subscriber object, so events from the old one no
	 * longer share its state.
	 */
	private void clearSubscriptions()
	{
		subscriber.unsubscribeAll();
		subscriber = new MySubscriber();
		setSubscriptions(0);
	}

	/**
	 * Expands the hierarchy into a flat elems array. The first query level gives the starting
	 * elements; each later level expands every element of the level before it, and the results are
	 * appended. Example: 2 query elements with 3 children each give 2 + 6 = 8 elements. Levels
	 * before the query level are not used.
	 */
	private void resolveHierarchy() throws Exception
	{
		getLogger().fine("Resolving Hierarchy: " + getNavOrd());
		BHierarchy h = (BHierarchy) getHierarchy().get();
		BLevelDef[] level = getLevelDefs(h);

		BQueryLevelDef query = null;
		int qIx = -1;
		// Setting i to the length ends the loop at the first query level.
		for (int i = 0; i < level.length; i++)
		{
			if (level[i] instanceof BQueryLevelDef)
			{
				query = (BQueryLevelDef) level[i];
				qIx = i;
				i = level.length; // exit loop
			}
		}

		if (query != null)
		{
			elems = query.getElements(new BLevelElem(), null);
		}
		else
		{
			throw new Exception("No query level found for hierarchy: " + getHierarchy());
		}

		// parentElems holds only the previous level's results, so each level expands just its
		// direct parents while elems keeps every level.
		BLevelElem[] parentElems = elems;
		for (int i = qIx + 1; i < level.length; i++)
		{
			BLevelElem[] nextParentElems = new BLevelElem[0];
			for (int j = 0; j < parentElems.length; j++)
			{
				BLevelElem[] relElems = level[i].getElements(parentElems[j], null);
				nextParentElems = ArrayUtil.combine(nextParentElems,
						relElems);
				elems = ArrayUtil.combine(elems, relElems);
			}
			parentElems = nextParentElems;
		}

		setHierarchyElements(elems.length);
		getLogger().fine("Hierachy Resolved: " + getNavOrd());
	}


	/**
	 * Reduces each update record to its id, the status data encoded from the resolved component,
	 * and the mod tag, so a history-only export does not overwrite the other tags on the server.
	 */
	private HDict[] cleanHistoryExportOnlyData(HDict[] updateDicts)
	{
		List<HDict> dictList = new LinkedList<HDict>();
		Arrays.stream(updateDicts).forEach(rec -> {
			
			BComponent c = ComponentUtil.resolveComponent(rec, this, null);
			HDictBuilder db = new HDictBuilder();
			db.add("id", rec.get("id"));
			BHaystackTagUtil.encodeStatusDataOnly(rec, c, db, (BHaystackDatabaseEnum) getDevice().getDatabase());
			BHaystackTagUtil.encodeMod(db, rec);
			dictList.add(db.toDict());
		});
		
		return dictList.toArray(new HDict[0]);
	}

	// Exports data to haystack, retries once on concurrent change, returns list of exported records
	private ArrayList<HDict> exportData(HaystackElemEncodeMessage[] messages) throws Exception
	{
		// report exception to caller if export fails
		HDict[][] dicts = combineNewRecords(messages);
		HDict[] updateDicts = dicts[0];
		HDict[] addDicts = dicts[1];
		HGrid updated = HGrid.EMPTY;
		HGrid added = HGrid.EMPTY;


		// Updates are sent unless the export is history-only without status tags; in history-only
		// mode the records are first reduced to status data.
		if ((updateDicts.length > 0) && (!getExportHistoriesOnly() || (getExportHistoriesOnly() && getIncludeStatusTagsWithHistories())))
		{
			getLogger().fine("Updating " + updateDicts.length + " records");
		
			if (getExportHistoriesOnly() && getIncludeStatusTagsWithHistories())
			{
					updateDicts = cleanHistoryExportOnlyData(updateDicts);
			}
			
			try
			{
				HGrid grid = HGridBuilder.dictsToGrid(updateDicts);
				// setExported here sets the counter rather than adding, since updates are the
				// first commit of the run; every later branch adds to it.
				updated = commit(grid, "update");
				// no concurrency issues
				setExported(updateDicts.length);
			}
			catch (CallErrException e)
			{
				// On a concurrent change the current server rows are read and their mod tags
				// copied into the local records, then the commit is tried once more.
				if (e.getMessage().contains("ConcurrentChangeErr:"))
				{
					getLogger().warning("ConcurrentChangeErr during update, resolving...");

					// get grid headers for concurrency checking
					HRef[] ids = new HRef[updateDicts.length];
					for (int i = 0; i < updateDicts.length; i++)
					{
						ids[i] = updateDicts[i].id();
					}

					// get grid with same IDS
					HGrid grid = getDevice().readByIds(ids, false);
					int gridLen = grid.numRows();

					// Rows are matched to records by the id text after "r:", so "p:demo:r:S1-12ab"
					// on the server matches the local id "S1-12ab".
					for (int i = 0; i < updateDicts.length; i++)
					{
						HRef idSrc = updateDicts[i].id();
						for (int j = 0; j < gridLen; j++)
						{
							HDict row = grid.row(j);
							HRef idDst = row.id();

							// Takes the id after the server's project prefix for comparison with
							// the local id.
							String dstId = idDst.toString().substring(idDst.toString().indexOf("r:") + 2);
							if (idSrc.toString().equals(dstId))
							{
								// apply mod tag to updated dictionary
								HDictBuilder builder = new HDictBuilder();
								builder.add(updateDicts[i]);
								BHaystackTagUtil.encodeMod(builder, row);
								updateDicts[i] = builder.toDict();
								break;
							}
						}
					}

					// resubmit
					try
					{
						// The retried commit counts on top of any earlier exported value.
						HGrid updateGrid = HGridBuilder.dictsToGrid(updateDicts);
						updated = commit(updateGrid, "update");
						setExported(getExported() + updateDicts.length);
					}
					catch (Exception x)
					{
						// Without debug mode the original CallErrException is thrown out of
						// exportData, since a throw from inside this catch is not caught by the
						// sibling handler below; with debug mode the records are committed through
						// commitWithDebug and only the rows it returns count as exported.
						if (!getDebugMode().getEnabled())
						{
							throw e;
						}

						getLogger().warning("Failed to update records, switching to debug mode: " + e.getMessage());

						updated = commitWithDebug(HGridBuilder.dictsToGrid(updateDicts),
								"update");
						setExported(getExported() + updated.numRows());
						setFailed(getFailed() + updateDicts.length - updated.numRows());
					}
				}
				else
				{
					if (!getDebugMode().getEnabled())
					{
						throw e;
					}
					getLogger().warning("Failed to update records, switching to debug mode: " + e.getMessage());

					updated = commitWithDebug(HGridBuilder.dictsToGrid(updateDicts),
							"update");
					setExported(getExported() + updated.numRows());

					setFailed(getFailed() + updateDicts.length - updated.numRows());
				}
			}
			catch (Exception e)
			{
				getLogger().throwing(this.getClass().getName(), "exportData", e);
				setFailed(getFailed() + updateDicts.length);
			}
		}
		

		// Records with no server record are added in one commit; on failure debug mode commits
		// them through commitWithDebug, otherwise the whole batch counts as failed and the error
		// is logged, not thrown.
		if (addDicts.length > 0)
		{
			try
			{
				HGrid grid = HGridBuilder.dictsToGrid(addDicts);
				added = commit(grid, "add");
				setExported(getExported() + addDicts.length);
			}
			catch (Exception x)
			{
				if (getDebugMode().getEnabled())
				{
					getLogger().warning("Failed to add records, switching to debug mode: " + x.getMessage());
					added = commitWithDebug(HGridBuilder.dictsToGrid(addDicts),
							"add");
					setExported(getExported() + added.numRows());
					setFailed(getFailed() + addDicts.length - added.numRows());
				}
				else
				{
					getLogger().throwing(this.getClass().getName(), "exportData", x);
					setFailed(getFailed() + addDicts.length);
				}
			}
		}

		// The returned list holds the added rows first, then the updated rows, each copied into an
		// HDict; on a failed commit the grid stays empty, so nothing is listed.
		ArrayList<HDict> dictList = new ArrayList<HDict>();
		Iterator<HRow> addIt = added.iterator();
		while (addIt.hasNext())
		{
			dictList.add(new HDictBuilder().add(addIt.next()).toDict());
		}
		
		Iterator<HRow> updateIt = updated.iterator();
		while (updateIt.hasNext())
		{
			dictList.add(new HDictBuilder().add(updateIt.next()).toDict());
		}
		
		return dictList;
	}

	/**
	 * Pairs grid rows with elements by id and returns one encode message per element. A matched
	 * element gets its server row; each matched id and element is removed from the lists, so a
	 * second row with the same id finds no partner. Elements left over get a message without a
	 * row.
	 */
	public HaystackElemEncodeMessage[] makeMessages(HGrid grid, ArrayList<HRef> idList, ArrayList<BLevelElem> elemList)
	{
		String about = getDevice().getAbout();
		// "projName:" is 9 characters long, so the substring after it, up to the line break with
		// quotes removed, is the project name: `projName:"demo"` gives demo.
		String projName = about.substring(about.indexOf("projName:"));
		projName = projName.substring(9, projName.indexOf('\n')).replaceAll("\"", "");
		String idPrepend = "p:" + projName + ":r:";

		// Likewise "productVersion:" is 15 characters; "3.1.0" splits into ["3", "1", "0"].
		String prodVers = about.substring(about.indexOf("productVersion:"));
		prodVers = prodVers.substring(15, prodVers.indexOf('\n')).replaceAll("\"", "");
		String[] version = prodVers.split("\\.");

		ArrayList<HaystackElemEncodeMessage> messageList = new ArrayList<HaystackElemEncodeMessage>();
		if (!grid.isEmpty())
		{
			int numRows = grid.numRows();
			for (int i = 0; i < numRows; i++)
			{
				HRow row = grid.row(i);
				HRef eRef = null;
				try
				{
					eRef = row.getRef("id");
				}
				catch (UnknownNameException e)
				{
				}

				if (eRef != null)
				{
					int listIndex = -1;
					// Ids are matched for every version: getGrid read them prefixed for 3.x with
					// minor above 0 or patch at least 7, or for majors above 3 (e.g. "3.0.7",
					// "3.1.0"), and plain for the others (e.g. "2.0", "3.0.6").
					if (version[0].equals("2"))
					{
						listIndex = idList.indexOf(eRef);
					}
					else if ((Integer.parseInt(version[0]) == 3 && (Integer.parseInt(version[1]) > 0 || Integer.parseInt(version[2]) >= 7))
							|| (Integer.parseInt(version[0]) > 3))
					{
						listIndex = idList.indexOf(eRef);
					}
					else
					{
						listIndex = idList.indexOf(eRef);
					}

					// Entries are read before removal; idList.remove and elemList.remove take out
					// the first equal element.
					if (listIndex >= 0)
					{
						HRef nRef = idList.get(listIndex);
						BLevelElem elem = elemList.get(listIndex);
						idList.remove(nRef);
						elemList.remove(elem);
						messageList.add(new HaystackElemEncodeMessage(this, elem, row));
					}
				}
			}
		}

		// What remains in both lists are elements whose id had no row in the grid.
		HRef[] nRefs = new HRef[idList.size()];
		BLevelElem[] elemExport = new BLevelElem[elemList.size()];
		nRefs = idList.toArray(nRefs);
		elemExport = elemList.toArray(elemExport);

		// remaining elements have no existing record
		for (int i = 0; i < elemExport.length; i++)
		{
			messageList.add(new HaystackElemEncodeMessage(this, elemExport[i], null));
		}

		HaystackElemEncodeMessage[] messages = new HaystackElemEncodeMessage[messageList.size()];
		return messageList.toArray(messages);
	}

	/**
	 * Returns whether every message has finished, with the counts of successful and failed ones. A
	 * message with error set counts as failed whether or not it has finished; an empty array
	 * reports finished with zero counts.
	 */
	private Object[] checkThreads(HaystackElemEncodeMessage[] message)
	{
		// poll the message thread objects
		boolean finished = true;
		int encoded = 0;
		int error = 0;
		synchronized (syncObj)
		{
			for (int k = 0; k < message.length; k++)
			{
				if (message[k].error)
				{
					error++;
				}
				else if (message[k].finished)
				{
					encoded++;
				}

				// A single unfinished message keeps the whole result false.
				finished &= message[k].finished;
			}
		}

		Object[] ret = { finished, encoded, error };
		return ret;
	}

	/**
	 * Posting happens under syncObj, the same lock checkThreads takes, so polling does not run in
	 * the middle of a post.
	 */
	private void enqueue(HaystackElemEncodeMessage[] message)
	{
		synchronized (syncObj)
		{
			for (int i = 0; i < message.length; i++)
			{
				getExports().getThreadPool().post(message[i]);
			}
		}
	}

	/**
	 * The record id of a component: its hs:id tag with every "h:" removed, after the prepend
	 * mode's text: ordinal 1 adds the station name, 2 adds the custom text, anything else adds
	 * nothing. Example: tag "h:12ab" on station "S1" gives "S1-12ab" with the station name.
	 */
	public String getExportId(BComponent c)
	{
		String id = c.tags().get(Id.newId("hs", "id")).get().toString();
		id = id.replaceAll("h:", "");

		switch (getPrependId().getOrdinal())
		{
		case BHaystackPrependIdEnum.STATION_NAME: {
			String stationName = Sys.getStation().getStationName();
			id = stationName + "-" + id;
			break;
		}

		case BHaystackPrependIdEnum.CUSTOM:
			String prepend = getPrependCustom();
			id = prepend + "-" + id;
			break;
		}
		return id;
	}

	/**
	 * Builds one id per component with getExportId; on a server from 3.0.7 on with project "demo"
	 * the id "S1-12ab" is read as "p:demo:r:S1-12ab", on older ones as "S1-12ab". Returns the
	 * read grid, the ids and the components, index-aligned.
	 */
	private Object[] getGrid(BComponent[] components)
	{
		String about = getDevice().getAbout();
		String projName = about.substring(about.indexOf("projName:"));
		projName = projName.substring(9, projName.indexOf('\n')).replaceAll("\"", "");
		String idPrepend = "p:" + projName + ":r:";

		String prodVers = about.substring(about.indexOf("productVersion:"));
		prodVers = prodVers.substring(15, prodVers.indexOf('\n')).replaceAll("\"", "");
		String[] version = prodVers.split("\\.");

		ArrayList<HRef> idList = new ArrayList<HRef>();
		ArrayList<BComponent> compList = new ArrayList<BComponent>();
		// idList and compList get one entry per component in the same order, and getExportId runs
		// for every component, so a component without an hs:id tag stops the loop.
		for (int i = 0; i < components.length; i++)
		{
			String id = getExportId(components[i]);

			if (version[0].equals("2"))
			{
				idList.add(i, HRef.make(id));
			}
			else if ((Integer.parseInt(version[0]) == 3 && (Integer.parseInt(version[1]) > 0 || Integer.parseInt(version[2]) >= 7))
					|| (Integer.parseInt(version[0]) > 3))
			{
				idList.add(i, HRef.make(idPrepend + id));
			}
			else
			{
				idList.add(i, HRef.make(id));
			}
			compList.add(i, components[i]);
		}

		HRef[] ids = new HRef[idList.size()];
		ids = idList.toArray(ids);
		// Reads all ids in one request; the ids that do not exist are left out of the rows, and
		// makeMessages treats them as new.
		HGrid grid = getDevice().readByIds(ids, false);

		Object[] ret = { grid, idList, compList };
		return ret;
	}

	/**
	 * Sends status updates for changed components that match a stored subscription entry. The
	 * stored components and ids are looked up, tags are freshly encoded from the component, and
	 * status data with the server's current mod tag is committed. Returns the number of records
	 * committed; a failed commit is logged and rethrown.
	 */
	private int updateSubscriptions(BComponent[] comp) throws Exception
	{
		Object[] gridData = getGrid(comp);
		HGrid grid = (HGrid) gridData[0];

		ArrayList<HDict> recList = new ArrayList<HDict>();

		// An empty read grid leaves recList empty, and an empty grid is still committed.
		if (!grid.isEmpty())
		{
			String about = getDevice().getAbout();
			String projName = about.substring(about.indexOf("projName:"));
			projName = projName.substring(9, projName.indexOf('\n')).replaceAll("\"", "");
			String idPrepend = "p:" + projName + ":r:";

			int numRows = grid.numRows();
			for (int i = 0; i < numRows; i++)
			{
				HRow row = grid.row(i);
				HRef eRef = null;
				try
				{
					eRef = row.getRef("id");
					eRef.val.substring(eRef.val.indexOf("idPrepend") + 1);
					// Strips everything through the project prefix, when there is one, so the id
					// matches the unprefixed refs held in subIdList.
					if (eRef.val.contains(idPrepend))
						eRef = HRef.make(eRef.val.substring(eRef.val.indexOf(idPrepend) + idPrepend.length()));
				}
				catch (UnknownNameException e)
				{
				}

				if (eRef != null)
				{
					try
					{
						// compare with points added previously
						int ix = subIdList.indexOf(eRef);
						// Only components exported by the last run are in subIdList, so changes to
						// others are dropped.
						if (ix >= 0)
						{
							BComponent c = subList.get(ix);
							HDict rec = subEncodingList.get(ix);

							HDictBuilder db = new HDictBuilder();
							db.add("id", rec.get("id"));

							// The record is rebuilt from the component's current tags, and only
							// its status data goes into db.
							HDictBuilder db1 = new HDictBuilder();
							BHaystackTagUtil.encodeTags(db1, c, false, null, null);
							rec = db1.toDict();

							// The id comes from the stored encoding and the mod tag from the
							// server row, as the server expects for an update.
							BHaystackTagUtil.encodeStatusDataOnly(rec, c,
									db, (BHaystackDatabaseEnum) getDevice().getDatabase());
							BHaystackTagUtil.encodeMod(db, row);
							recList.add(db.toDict());
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

		HDict[] dicts = new HDict[recList.size()];
		dicts = recList.toArray(dicts);

		grid = HGridBuilder.dictsToGrid(dicts);
		try
		{
			getLogger().fine("Updating subscriptions");
			commit(grid, "update");
			// After a successful commit the stored encoding takes the mod tag just sent, so the
			// next update starts from it.
			for (int i = 0; i < dicts.length; i++)
			{
				int ix = subIdList.indexOf(dicts[i].getRef("id"));
				if (ix >= 0)
				{
					// update the stored encoding with the committed mod tag
					HDict eRec = subEncodingList.get(ix);
					HDictBuilder builder = new HDictBuilder();
					builder.add(eRec);
					BHaystackTagUtil.encodeMod(builder, dicts[i]);
					subEncodingList.set(ix, builder.toDict());
				}
			}
			return grid.numRows();
		}
		catch (Exception e)
		{
			getLogger().throwing(this.getClass().getName(), "updateSubscriptions", e);
			throw e;
		}
	}

	/**
	 * Splits the successful encodings: a message with an eRec becomes an update of that record,
	 * one without becomes an add. Failed messages are left out, and both arrays keep message
	 * order.
	 */
	public HDict[][] combineNewRecords(HaystackElemEncodeMessage[] messages)
	{
		HDict[] updateDicts = new HDict[0];
		HDict[] addDicts = new HDict[0];
		for (int i = 0; i < messages.length; i++)
		{
			if (!messages[i].error)
			{
				if (messages[i].eRec != null)
				{
					updateDicts = ArrayUtil.combine(updateDicts, 0,
							new HDict[] { messages[i].nRec }, 0, 1);
				}
				else
				{
					addDicts = ArrayUtil.combine(addDicts, 0,
							new HDict[] { messages[i].nRec }, 0, 1);
				}
			}
		}

		HDict[][] dicts = new HDict[2][];
		dicts[0] = updateDicts;
		dicts[1] = addDicts;
		return dicts;
	}


	private Logger log;

	/**
	 * Runnable queued on the Haystack network by atSteadyState. It loops until allowedRun is
	 * cleared, batching the components MySubscriber has queued and pushing them through
	 * updateSubscriptions.
	 */
	private class SubscriptionUpdater implements Runnable
	{
		/**
		 * Volatile because stopped clears it from another thread and the loop must see the change.
		 */
		volatile boolean allowedRun = true;

		@Override
		public void run()
		{
			while (allowedRun)
			{
				try
				{
					// While the device is not connected, queued changes are discarded instead of
					// sent later.
					if (!getDevice().getState().isConnected())
					{
						synchronized (subChangedList)
						{
							subChangedList.clear();
						}
					}
					if (subChangedList.size() > 0)
					{
						// Holding syncUpdate keeps a batch from running while performExport
						// rebuilds the subscription lists.
						synchronized (syncUpdate)
						{
							long start = System.currentTimeMillis();
							getLogger().finer("Subscription update started: " + subChangedList.size() + " components");
							BComponent[] comp = null;
							ArrayList<HDict> recList = new ArrayList<HDict>();
							// The queue is copied and cleared under its own lock, so MySubscriber
							// can add new changes while this batch is sent.
							synchronized (subChangedList)
							{
								comp = new BComponent[subChangedList.size()];
								comp = subChangedList.toArray(comp);
								
								// clear list immediately to allow further points to come through
								subChangedList.clear();
							}
							// A failure ends only this batch; its components have already left the
							// queue and are not retried.
							int updated = updateSubscriptions(comp);
							getLogger().finer("Subscription update ended: " + updated + " components in " + (System.currentTimeMillis() - start) + " ms");
						}
					}
				}
				catch (Exception e)
				{
					getLogger().finer("Subscription update failed: " + e.getMessage());
				}
				finally
				{
					// Sleeps 10 ms only when the queue is empty, so a backlog is processed without
					// delay.
					if (subChangedList.size() <= 0)
					{
						try
						{
							Thread.sleep(10);
						}
						catch (Exception e)
						{

						}
					}
				}
			}
		}
	}
	/**
	 * Queues a control point when its out slot changes. Each component is queued at most once
	 * until the updater takes the batch; other slots and other component types are ignored.
	 */
	private class MySubscriber extends Subscriber
	{
		public MySubscriber()
		{
		}

		public void event(BComponentEvent e)
		{
			BComponent comp = e.getSourceComponent();
			if (e.getId() == BComponentEvent.PROPERTY_CHANGED || e.getId() == 13)
			{
				try
				{
					if ((comp instanceof BControlPoint) && e.getSlotName().equals("out"))
					{
						synchronized (subChangedList)
						{
							if (subChangedList.indexOf(comp) < 0)
							{
								subChangedList.add(comp);
							}
						}
					}
				}
				catch (Exception x)
				{
					x.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaced by clearSubscriptions each time subscriptions are rebuilt.
	 */
	private MySubscriber subscriber = new MySubscriber();
	private SubscriptionUpdater updater;
	/**
	 * Components waiting to be sent; guarded by its own monitor, shared by MySubscriber and
	 * SubscriptionUpdater.
	 */
	private ArrayList<BComponent> subChangedList = new ArrayList<BComponent>();
	/**
	 * Encoded record per export message, index-aligned with subList and subIdList; null where
	 * encoding failed.
	 */
	private ArrayList<HDict> subEncodingList = new ArrayList<HDict>();
	/**
	 * Record per message followed by the committed records; exportHistories searches it for ids.
	 */
	private ArrayList<HDict> subRecList = new ArrayList<HDict>();
	/**
	 * Component per export message; null where encoding failed or its ord did not resolve.
	 */
	private ArrayList<BComponent> subList = new ArrayList<BComponent>();
	/**
	 * Local id per export message, used by updateSubscriptions to find a changed component's
	 * entry.
	 */
	private ArrayList<HRef> subIdList = new ArrayList<HRef>();
	/**
	 * Static lock, so every instance's subscription batches and list rebuilds exclude each other,
	 * not just this instance's.
	 */
	private static Object syncUpdate = new Object();

	/**
	 * Flattened hierarchy elements from resolveHierarchy, subscribed and exported as components.
	 */
	private BLevelElem[] elems;

	private BHaystackDevice dev;

	/**
	 * Built with this component's logger when the instance is created, and used for history
	 * lookup, ordering and merging.
	 */
	private BHistoryUtil historyUtil = new BHistoryUtil(getLogger());

    /**
     * Read-only progress counters, zeroed at the start of every performExport and set as the run
     * goes.
     */
    public final static Property hierarchyElements = newProperty(Flags.READONLY, 0, null);
    public int getHierarchyElements() { return getInt(hierarchyElements); }
    public void setHierarchyElements(int v) { setInt(hierarchyElements, v, null); }

    public final static Property subscriptions = newProperty(Flags.READONLY, 0, null);
    public int getSubscriptions() { return getInt(subscriptions); }
    public void setSubscriptions(int v) { setInt(subscriptions, v, null); }

    public final static Property encoded = newProperty(Flags.READONLY, 0, null);
    public int getEncoded() { return getInt(encoded); }
    public void setEncoded(int v) { setInt(encoded, v, null); }

    public final static Property exported = newProperty(Flags.READONLY, 0, null);
    public int getExported() { return getInt(exported); }
    public void setExported(int v) { setInt(exported, v, null); }

    public final static Property failed = newProperty(Flags.READONLY, 0, null);
    public int getFailed() { return getInt(failed); }
    public void setFailed(int v) { setInt(failed, v, null); }

    public final static Property historiesResolved = newProperty(Flags.READONLY, 0, null);
    public int getHistoriesResolved() { return getInt(historiesResolved); }
    public void setHistoriesResolved(int v) { setInt(historiesResolved, v, null); }
    
    public final static Property historiesExported = newProperty(Flags.READONLY, 0, null);
    public int getHistoriesExported() { return getInt(historiesExported); }
    public void setHistoriesExported(int v) { setInt(historiesExported, v, null); }

    public final static Property historiesFailed = newProperty(Flags.READONLY, 0, null);
    public int getHistoriesFailed() { return getInt(historiesFailed); }
    public void setHistoriesFailed(int v) { setInt(historiesFailed, v, null); }

    /**
     * Ord of the BHierarchy that resolveHierarchy walks; it must contain a query level.
     */
    public final static Property hierarchy = newProperty(0, BOrd.make(""), null);
    public BOrd getHierarchy() { return (BOrd) get(hierarchy); }
    public void setHierarchy(BOrd v) { set(hierarchy, v, null); }

    /**
     * Changes to this property subscribe or unsubscribe at once while running, through changed.
     */
    public final static Property enableSubscriptions = newProperty(0, false, null);
    public boolean getEnableSubscriptions() { return getBoolean(enableSubscriptions); }
    public void setEnableSubscriptions(boolean v) { setBoolean(enableSubscriptions, v, null); }

    public final static Property inheritRelations = newProperty(0, true, null);
    public boolean getInheritRelations() { return getBoolean(inheritRelations); }
    public void setInheritRelations(boolean v) { setBoolean(inheritRelations, v, null); }

    /**
     * When set, performExport writes history samples after the records are committed.
     */
    public final static Property exportHistories = newProperty(0, true, null);
    public boolean getExportHistories() { return getBoolean(exportHistories); }
    public void setExportHistories(boolean v) { setBoolean(exportHistories, v, null); }

    /**
     * With exportHistoriesOnly set, updates are sent only when includeStatusTagsWithHistories is
     * also set, and then carry only status data; adds are still sent.
     */
    public final static Property exportHistoriesOnly = newProperty(0, false, null);
    public boolean getExportHistoriesOnly() { return getBoolean(exportHistoriesOnly); }
    public void setExportHistoriesOnly(boolean v) { setBoolean(exportHistoriesOnly, v, null); }

    public final static Property includeStatusTagsWithHistories = newProperty(0, true, null);
    public boolean getIncludeStatusTagsWithHistories() { return getBoolean(includeStatusTagsWithHistories); }
    public void setIncludeStatusTagsWithHistories(boolean v) { setBoolean(includeStatusTagsWithHistories, v, null); }
    
    /**
     * When set, the Java form of timeZone is passed to the history merge; otherwise null is
     * passed.
     */
    public final static Property useTimeZone = newProperty(0, false, null);
    public boolean getUseTimeZone() { return getBoolean(useTimeZone); }
    public void setUseTimeZone(boolean v) { setBoolean(useTimeZone, v, null); }
    
    public final static Property timeZone = newProperty(0, BTimeZone.DEFAULT, null);
    public BTimeZone getTimeZone() { return (BTimeZone) get(timeZone); }
    public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }
    
    /**
     * Merge, primary history, algorithm, deleted-history and time-range options used by
     * exportHistories.
     */
    public final static Property historyOptions = newProperty(0, new BHistoryFilterOptions(), null);
    public BHistoryFilterOptions getHistoryOptions() { return (BHistoryFilterOptions) get(historyOptions); }
    public void setHistoryOptions(BHistoryFilterOptions v) { set(historyOptions, v, null); }

	/**
	 * Action whose handler is doUpdateSubscriptions, which rebuilds the subscriptions for the
	 * current elements.
	 */
	public final static Action updateSubscriptions = newAction(0, null);
    public void updateSubscriptions() { invoke(updateSubscriptions, null, null); }


	public static final Type TYPE = Sys.loadType(BHaystackHierarchyExport.class);

}
