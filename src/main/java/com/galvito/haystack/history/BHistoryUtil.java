/*
 * Finds the Niagara histories that record a given component and turns their trend records into
 * Haystack history items. getHistoryRecordsForHaystack drives the flow: getHistories labels each
 * candidate history "local" or "remote", using a map built from every history's source ords plus
 * any "history" tags on the component. prioritizeHistories then orders the candidates by last
 * timestamp, filters them by the merge, primary and algorithm options, and groups them by source.
 * mergeHistories queries each history in that order and keeps the first item seen for each
 * timestamp. One cached connection, hConn, is shared by the instance methods, and the history
 * database reference is cached statically.
 */
package com.galvito.haystack.history;

import com.tridium.nd.point.BNiagaraProxyExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.db.BHistoryDatabase;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Tag;

import org.projecthaystack.HBool;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HNum;
import org.projecthaystack.HStr;
import org.projecthaystack.HTimeZone;
import org.projecthaystack.HVal;

/**
 * <p/>
 * Helper/Convert methods to convert from Niagara history queries to Haystack queries.
 *
 */
public class BHistoryUtil extends BComponent {

    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHistoryUtil.class);
    /**
     * Shared connection used by getHistoryRecords and getRecords. Each getHistoryConnection call
     * closes the current value and replaces it, so a reference taken before such a call points at
     * a closed connection.
     */
    private HistorySpaceConnection hConn;

    public BHistoryUtil() {
    }

    /**
     * A logger passed here is used as is; otherwise getLogger creates one on first use.
     */
    public BHistoryUtil(Logger log) {
        this.log = log;
    }


    /**
     * Helper method to take histories being queried for and convert the record into something consumable for the haystack record.
     * This method attempts to handle all the conversions from the Niagara logic to the Haystack equivalents. There are multiple
     * ways to handle this but its best to just cover the main item of differences.
     */
    public static LinkedList<HHisItem> convertHistories(BITable<BHistoryRecord> table, HTimeZone hTz, BIHistory history, Logger log) {

        log.finest("Converting Niagara Histories for Haystack..." + history.getId());
        // Iterate through the table
        TableCursor cursor = table.cursor();

        // Create a list of HHisItem
        LinkedList<HHisItem> hList = new LinkedList<HHisItem>();

        // cnt counts every record read, including ones left unconverted, so the closing log reads
        // converted/read, for example "8/10" when two records had unsupported types.
        int cnt = 0;
        while (cursor.next()) {
            cnt++;

            BHistoryRecord hRec = (BHistoryRecord) cursor.get();

            // val stays null for record types not matched below and for enum records whose history
            // has no config; such records are dropped rather than added with a null value.
            HVal val = null;

            // Try to handle specific use cases:
            if (hRec instanceof BBooleanTrendRecord) {
                val = HBool.make(((BBooleanTrendRecord) hRec).getBoolean());
            } else if (hRec instanceof BEnumTrendRecord) {

                // The ordinal is mapped through the enum range in the config's valueFacets. If the
                // facet is absent or a cast fails, the exception lands in the catch, which falls
                // back to the record's own enum tag.
                BHistoryConfig hConfig = history.getConfig();
                if (hConfig != null) {
                    try {
                        BFacets f = (BFacets) hConfig.get("valueFacets");
                        BEnumRange range = (BEnumRange) f.get("range");
                        String tag = range.getTag(((BEnumTrendRecord) hRec).getValue().getOrdinal());
                        val = HStr.make(tag);
                    } catch (Exception e) {
                        String tag = ((BEnumTrendRecord) hRec).getValue().getTag();
                        val = HStr.make(tag);
                    }
                }
            } else if (hRec instanceof BNumericTrendRecord) {
                val = HNum.make(((BNumericTrendRecord) hRec).getNumeric());
            } else if (hRec instanceof BStringTrendRecord) {
                val = HStr.make(((BStringTrendRecord) hRec).getValue());
            }

            if (val != null) {
                BAbsTime ts = hRec.getTimestamp();
                // The record's instant is kept as epoch millis; hTz only sets the zone the
                // Haystack timestamp is expressed in.
                HDateTime hDt = HDateTime.make(ts.getMillis(), hTz);
                HHisItem hisItem = HHisItem.make(hDt, val);
                hList.add(hisItem);
            }

        }
        log.finer(hList.size() + "/" + cnt + " Successfully Converted: " + history.getId());
        return hList;
    }

    /**
     * Rebuilds the full source map on every call, which scans every history in the database.
     */
    public Map<BIHistory, String> getHistories(BComponent c) {
        Map<String, List<BIHistory>> hisSrcMap = getHistorySourceMap();
        return getHistories(c, hisSrcMap);
    }


    /**
     * Given a component and a map of histories, return a list of histories that resolve this component.
     * If no list of histories are found, return an empty list.
     *
     * @param c - BComponent
     * @return - Map - Where histories are BIHistory, source are strings with only two possible values: local or remote
     */
    public Map<BIHistory, String> getHistories(BComponent c, Map<String, List<BIHistory>> hisSrcMap) {
        // This map will have the histories indexed by the source
        getLogger().finest("Resolving Histories for: " + c.getSlotPathOrd());

        List<BIHistory> hisSrcMapLocal = null;
        List<BIHistory> hisSrcMapRemote = null;
        String stationName = Sys.getStation().getStationName();
        // The local key is the station name, a colon and the component's slot path ord, the same
        // form getHistorySourceMap uses for histories whose device name is this station.
        String localSrc = stationName + ":" + c.getSlotPathOrd();
        // The list returned is the one stored in hisSrcMap, so histories added below from tags are
        // also appended to that map entry.
        hisSrcMapLocal = hisSrcMap.getOrDefault(localSrc, null);

        // Only control points with a Niagara proxy extension get a remote key. For device "Jace1"
        // and pointId "station:|slot:/AHU1/Temp", the key is "Jace1:slot:/AHU1/Temp".
        if (c instanceof BControlPoint) {
            BAbstractProxyExt ext = ((BControlPoint) c).getProxyExt();
            if (ext instanceof BNiagaraProxyExt) {
                // look through the history map to see if we have a history that matches this source
                // look at all histories by device
                // look at source ord for each one.
                String devName = ((BNiagaraProxyExt) ext).getDevice().getName();
                String pointId = ((BNiagaraProxyExt) ext).getPointId();
                String slotPath = TextUtil.replace(pointId, "station:|", "");
                String remoteSrc = devName + ":" + slotPath;
                hisSrcMapRemote = hisSrcMap.getOrDefault(remoteSrc, null);
            }
        }


        // Now look for matches based on history ID
        List<BHistoryId> historyTagList = getHistoriesFromTags(c);
        // Each id from the component's history tags is resolved. An id whose device name equals
        // this station's name counts as local, any other as remote, and contains() keeps a history
        // already found through the source map from being added twice.
        Iterator<BHistoryId> histIdIt = historyTagList.iterator();
        while (histIdIt.hasNext()) {
            BHistoryId historyId = histIdIt.next();
            BIHistory history = null;
            try {
                history = getHistoryConnection().getHistory(historyId);
            } catch (Exception e) {
                // We get an exception when the history in the tag does not match an actual history
            }
            if (history != null) {
                if (historyId.getDeviceName().equals(stationName)) {
                    if (hisSrcMapLocal == null) hisSrcMapLocal = new ArrayList<>();
                    if (!hisSrcMapLocal.contains(history)) {
                        hisSrcMapLocal.add(history);
                    }
                } else {
                    if (hisSrcMapRemote == null) hisSrcMapRemote = new ArrayList<>();
                    if (!hisSrcMapRemote.contains(history)) {
                        hisSrcMapRemote.add(history);
                    }
                }
            }
        }

        // A history present in both lists ends up labelled "remote" because that loop runs second.
        // HashMap order is unspecified, so callers order the result themselves through
        // prioritizeHistories.
        Map<BIHistory, String> hisMap = new HashMap<>();
        // This is a separate connection from hConn, opened and closed within this method.
        HistorySpaceConnection conn = getHistoryDatabase().getConnection(null);
        if (hisSrcMapLocal != null) {
            Iterator<BIHistory> it = hisSrcMapLocal.iterator();
            while (it.hasNext()) {
                BIHistory history = it.next();
                // Last timestamp is fetched here; the result is not used
                conn.getLastTimestamp(history);
                hisMap.put(history, "local");
            }
        }
        if (hisSrcMapRemote != null) {
            Iterator<BIHistory> it = hisSrcMapRemote.iterator();
            while (it.hasNext()) {
                BIHistory history = it.next();
                // Last timestamp is fetched here; the result is not used
                conn.getLastTimestamp(history);
                hisMap.put(history, "remote");
            }
        }
        conn.close();
        return hisMap;
    }


    /**
     * Returns one history: a match on the local key wins, and the remote key is tried only when no
     * local key exists. getHistoryMap keeps one history per key, so when several histories share a
     * source, the one stored last is returned.
     */
    public BIHistory getHistory(BComponent c) {
        getLogger().finest("Resolving Histories for: " + c.getSlotPathOrd());

        BIHistory localHistory = null;
        BIHistory remoteHistory = null;
        String stationName = Sys.getStation().getStationName();

        HashMap<String, BIHistory> map = getHistoryMap();
        if (map.containsKey(stationName + ":" + c.getSlotPathOrd()))
            localHistory = map.get(stationName + ":" + c.getSlotPathOrd());
        else {
            // Look for source
            if (c instanceof BControlPoint) {
                BAbstractProxyExt ext = ((BControlPoint) c).getProxyExt();
                if (ext instanceof BNiagaraProxyExt) {
                    // Reads the pointId slot directly as a BString, then strips the "station:|"
                    // prefix as getHistoryMap does.
                    String pId = ((BString) ext.get("pointId")).getString();
                    String devName = ((BNiagaraProxyExt) ext).getDevice().getName();

                    pId = TextUtil.replace(pId, "station:|", "");
                    // Concatenation uses the ord's string form, matching how getHistoryMap builds
                    // its keys from BOrd.make.
                    BOrd niagOrd = BOrd.make(pId);
                    if (map.containsKey(devName + ":" + niagOrd))
                        remoteHistory = map.get(devName + ":" + niagOrd);
                }
            }
        }
        if (localHistory != null) System.out.println("Local History Resolved: " + localHistory.getId());
        if (remoteHistory != null) System.out.println("Remote History Resolved: " + remoteHistory.getId());
        return localHistory != null ? localHistory : remoteHistory;
    }

    /**
     * Collects every tag whose name is "history"; only the name is compared, not the namespace.
     * Values that BHistoryId.make rejects are skipped, so the result may be empty but is never
     * null.
     */
    public List<BHistoryId> getHistoriesFromTags(BComponent c) {

        List<BHistoryId> historyList = new ArrayList<>();
        Iterator<Tag> it = c.tags().getAll().iterator();
        while (it.hasNext()) {
            Tag tag = it.next();
            if (tag.getId().getName().equals("history")) {
                // Sometimes the history string is a valid BHistoryId, sometimes its just a name...
                // Wraping this in try catch...
                try {
                    BHistoryId historyId = BHistoryId.make(tag.getValue().toString().trim());
                    if (historyId != null) historyList.add(historyId);
                } catch (Exception ex) {
                    // Probably get an Unresolved Source ord for any history we cant find: now catching
                }
            }
        }

        return historyList;
    }

    /**
     * Uses the current hConn when set, otherwise opens a new one through getHistoryConnection,
     * which also stores it in hConn.
     */
    public BITable<BHistoryRecord> getHistoryRecords(BIHistory history, BAbsTime queryStart, BAbsTime queryEnd) {
        getLogger().finer("Querying records from " + queryStart + " to " + queryEnd);
        if (hConn != null)
            return hConn.timeQuery(history, queryStart, queryEnd);
        return getHistoryConnection().timeQuery(history, queryStart, queryEnd);
    }

    /**
     * The query starts at the record's hisEnd when present and parseable; otherwise queryStart
     * stays null and is passed to timeQuery as is.
     */
    public HHisItem[] getRecords(HDict rec, HTimeZone hTz, BHistoryConfig config, BAbsTime queryEnd) {

        BAbsTime queryStart = null;
        try {
            if (rec.has("hisEnd")) {
                HDateTime end = HDateTime.make(rec.get("hisEnd").toString());
                queryStart = BAbsTime.make(end.millis());
            }
        } catch (Exception e) {
            // don't have the hisend tag...not likely to happen, but handle gracefully
        }
        // Query for the history records
        if (hConn == null) getHistoryConnection();
        BIHistory history = hConn.getHistory(config.getId());
        BITable<BHistoryRecord> table = getHistoryRecords(history, queryStart, queryEnd);
        LinkedList<HHisItem> hisItemList = convertHistories(table, hTz, history, getLogger());
        HHisItem[] recs = new HHisItem[hisItemList.size()];
        return hisItemList.toArray(recs);
    }

    /**
     * The Java time zone from the history config is converted to a Haystack zone.
     */
    public HTimeZone getTimeZone(BHistoryConfig config) {

        try {
            TimeZone tz = config.getTimeZone().getJavaTimeZone();
            return HTimeZone.make(tz);
        } catch (Exception e) {
            getLogger().finest("Resolving Time Zone Failure: " + config.getId());
            // Logs and rethrows. This compiles without a throws clause because the try block
            // throws only unchecked exceptions, which Java's precise rethrow recognises.
            throw e;
        }
    }

    /**
     * Entry point that chains resolution, prioritisation and merging. It throws when filtering
     * leaves no history, for example when primary is "local", no local history has a live history
     * extension and no remote history exists.
     */
    public HHisItem[] getHistoryRecordsForHaystack(BComponent c, BAbsTime start, BAbsTime end, boolean merge, BEnum primary, BEnum algorithm, boolean includeDeleted, TimeZone tzOverride, BHistoryTimeRangeFilterOptions filterOptions) throws Exception {
        Map<BIHistory, String> hisMap = getHistories(c);

        getLogger().info("Histories Resolved: " + hisMap.size());
        LinkedList<BIHistory> prioritizedList = prioritizeHistories(hisMap, merge, primary, algorithm, includeDeleted);
        if (prioritizedList.size() > 0) {
            return mergeHistories(prioritizedList, start, end, tzOverride, filterOptions);
        } else throw new Exception("Could not resolve a history for component: " + c);
    }


    /**
     * Close errors are ignored, and hConn is cleared even when close fails.
     */
    private void closeConnection() {
        if (hConn != null) {
            try {
                hConn.close();
            } catch (Exception e) {
                // Eat Error
            }
        }
        hConn = null;
    }

    /**
     * Each call discards the previous connection, so prioritizeHistories calling this last leaves
     * mergeHistories working on a fresh connection.
     */
    private HistorySpaceConnection getHistoryConnection() {
        if (hConn != null) {
            try {
                hConn.close();
            } catch (Exception e) {
            }
        }
        hConn = getHistoryDatabase().getConnection(null);
        return hConn;
    }

    /**
     * The database is fetched from the history service once and then reused by every instance
     * through the static field.
     */
    private BHistoryDatabase getHistoryDatabase() {
        if (hdb == null) {
            BHistoryService service = (BHistoryService) Sys.getService(BHistoryService.TYPE);
            hdb = service.getDatabase();
        }
        return hdb;
    }

    /**
     * Keys are the history's device name, a colon and its source ord with "station:|" removed and
     * the last path segment cut off. For example, device "Jace1" with source
     * "station:|slot:/AHU1/Temp/historyExt" gives "Jace1:slot:/AHU1/Temp", the parent point of the
     * extension. Histories sharing a key accumulate in one list.
     */
    public Map<String, List<BIHistory>> getHistorySourceMap() {
        Map<String, List<BIHistory>> srcMap = new HashMap<String, List<BIHistory>>();

        BIHistory[] histories = getHistoryDatabase().getHistories();
        for (int i = 0; i < histories.length; i++) {
            try {
                String histDev = histories[i].getConfig().getId().getDeviceName();
                Iterator<BOrd> it = histories[i].getConfig().getSource().iterator();
                while (it.hasNext()) {
                    String srcOrd = it.next().toString();

                    srcOrd = TextUtil.replace(srcOrd, "station:|", "");
                    int ix = srcOrd.lastIndexOf('/');
                    // ix > 0 leaves the string whole when it has no '/' or only a leading one.
                    if (ix > 0) srcOrd = srcOrd.substring(0, ix);
                    String src = histDev + ":" + BOrd.make(srcOrd);
                    if (srcMap.containsKey(src)) {
                        srcMap.get(src).add(histories[i]);
                    } else {
                        ArrayList<BIHistory> list = new ArrayList<>();
                        list.add(histories[i]);
                        srcMap.put(src, list);
                    }
                }
            } catch (Exception e) {
                // Eat errors here. Sometimes we encounter orphan history records...these are ok
                // they can be lazily cleaned up.
            }
        }
        return srcMap;
    }

    /**
     * Uses the same key form as getHistorySourceMap but keeps one history per key, so a later
     * history with the same source overwrites an earlier one.
     */
    private HashMap<String, BIHistory> getHistoryMap() {
        HashMap<String, BIHistory> srcMap = new HashMap<String, BIHistory>();

        BIHistory[] histories = getHistoryDatabase().getHistories();
        for (int i = 0; i < histories.length; i++) {
            try {
                String histDev = histories[i].getConfig().getId().getDeviceName();
                Iterator<BOrd> it = histories[i].getConfig().getSource().iterator();
                while (it.hasNext()) {
                    String srcOrd = it.next().toString();

                    srcOrd = TextUtil.replace(srcOrd, "station:|", "");
                    int ix = srcOrd.lastIndexOf('/');
                    if (ix > 0) srcOrd = srcOrd.substring(0, ix);
                    srcMap.put(histDev + ":" + BOrd.make(srcOrd), histories[i]);
                }
            } catch (Exception e) {
                // Eat errors here. Sometimes we encounter orphan history records...these are ok
                // they can be lazily cleaned up.
            }
        }
        return srcMap;
    }


    /**
     * Merge multiple cursors into one. Each history in the list is iterated through and if an overlap condition
     * is encountered, the record that has already been processed is kept and the later one is skipped.
     */
    public HHisItem[] mergeHistories(LinkedList<BIHistory> hisList, BAbsTime start, BAbsTime end, TimeZone tzOverride, BHistoryTimeRangeFilterOptions filterOptions) {
        // Insertion order is kept, so the output follows history priority and then each table's
        // order, not global time order. For example, with first-history items at 10:00 and 10:15
        // and second-history items at 10:15 and 10:30, the result is 10:00, 10:15 (first history),
        // 10:30.
        LinkedHashMap<HDateTime, HHisItem> recordMap = new LinkedHashMap<>();

        Iterator<BIHistory> it = hisList.iterator();
        while (it.hasNext()) {
            BIHistory history = it.next();
            if (history != null) {

                // Filter day boundaries based on the timezone when enabled.
                if (filterOptions.getEnabled()) {
                    try {
                        BAbsTime[] range = filterOptions.getFilteredTimeRange(history.getConfig().getTimeZone().getJavaTimeZone());
                        start = range[0];
                        end = range[1];
                    } catch (Exception e) {
                        getLogger().warning("Failed to resolve filtered time range: " + e.getMessage());
                        getLogger().throwing(this.getClass().getName(), "mergeHistories", e);
                    }
                }

                BITable<BHistoryRecord> table = getHistoryRecords(history, start, end);

                HTimeZone hTz = null;

                // An override zone applies to every history; otherwise each history's config zone
                // is used, and getTimeZone rethrows on failure.
                if (tzOverride != null) {
                    hTz = HTimeZone.make(tzOverride);
                } else {
                    hTz = getTimeZone(history.getConfig());
                }


                LinkedList<HHisItem> hisItemList = convertHistories(table, hTz, history, getLogger());

                Iterator<HHisItem> curHisIt = hisItemList.iterator();

                while (curHisIt.hasNext()) {
                    HHisItem record = curHisIt.next();

                    // Timestamps are compared by HDateTime equality; the first history in priority
                    // order to supply a timestamp wins.
                    if (!recordMap.containsKey(record.ts)) {
                        recordMap.put(record.ts, record);
                    }
                }
            }
        }
        LinkedList<HHisItem> hisItemList = new LinkedList<>(recordMap.values());
        HHisItem[] recs = new HHisItem[hisItemList.size()];
        return hisItemList.toArray(recs);


    }

    /**
     * Sort a list by priority in the following order:
     * 1. LastTimeStamp (descending)
     * 2. Source (local, remote)
     */
    public LinkedList<BIHistory> prioritizeHistories(Map<BIHistory, String> hisMap, boolean merge, BEnum primary, BEnum algorithm, boolean includeDeleted) {

        // The histories are ordered newest-last-record first, then filtered by the options, then
        // stably partitioned by source. The final list is grouped primary source first, with
        // timestamp order kept inside each group.
        LinkedList<BIHistory> orderedByTsList = orderByTimestamp(hisMap);

        LinkedList<BIHistory> filteredList = filter(orderedByTsList, hisMap, merge, primary, algorithm, includeDeleted);

        // Opens a fresh hConn for the queries mergeHistories will run.
        getHistoryConnection();

        return orderBySource(hisMap, filteredList, primary);
    }

    /**
     * In merge mode, "all" keeps every history (or only those passing filterDeleted) and
     * "mostRecent" keeps at most one local and one remote. Without merge, one history from the
     * primary source is kept, falling back to the other source. Any other tag leaves the list
     * empty.
     */
    private LinkedList<BIHistory> filter(LinkedList<BIHistory> orderedByTsList, Map<BIHistory, String> hisMap, boolean merge, BEnum primary, BEnum algorithm, boolean includeDeleted) {

        LinkedList<BIHistory> filteredList = new LinkedList<>();

        if (merge) {
            if (algorithm.getTag().equals("all")) {
                if (includeDeleted) filteredList = orderedByTsList;
                else
                    filteredList = filterDeleted(hisMap, orderedByTsList);
            } else if (algorithm.getTag().equals("mostRecent")) {
                // Get the most recent local history
                BIHistory mostRecentLocalHis = getMostRecentLocalHistory(hisMap, orderedByTsList, includeDeleted);
                BIHistory mostRecentRemoteHis = getMostRecentRemoteHistory(hisMap, orderedByTsList);
                if (mostRecentLocalHis != null) filteredList.add(mostRecentLocalHis);
                if (mostRecentRemoteHis != null) filteredList.add(mostRecentRemoteHis);
            }
        } else {
            if (primary.getTag().equals("local")) {
                // Get the most recent local history
                BIHistory mostRecentLocalHis = getMostRecentLocalHistory(hisMap, orderedByTsList, includeDeleted);
                if (mostRecentLocalHis != null) filteredList.add(mostRecentLocalHis);
                if (filteredList.size() < 1) {
                    BIHistory mostRecentRemoteHis = getMostRecentRemoteHistory(hisMap, orderedByTsList);
                    if (mostRecentRemoteHis != null) filteredList.add(mostRecentRemoteHis);
                }

            } else if (primary.getTag().equals("remote")) {
                // Get the most recent remote history
                BIHistory mostRecentRemoteHis = getMostRecentRemoteHistory(hisMap, orderedByTsList);
                if (mostRecentRemoteHis != null) filteredList.add(mostRecentRemoteHis);
                if (filteredList.size() < 1) {
                    BIHistory mostRecentLocalHis = getMostRecentLocalHistory(hisMap, orderedByTsList, includeDeleted);
                    if (mostRecentLocalHis != null) filteredList.add(mostRecentLocalHis);
                }
            }
        }
        return filteredList;
    }

    /**
     * A local history is kept when one of its source ords resolves to a BHistoryExt; ords that
     * fail to resolve are skipped. Remote histories are kept without this check.
     */
    private LinkedList<BIHistory> filterDeleted(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList) {
        LinkedList<BIHistory> filteredList = new LinkedList<>();
        Iterator<BIHistory> it = orderedList.iterator();
        while (it.hasNext()) {
            BIHistory curHis = it.next();
            // trying to only filter local sources
            if (hisMap.get(curHis).equals("local")) {
                Iterator<BOrd> srcIt = curHis.getConfig().getSource().iterator();
                while (srcIt.hasNext()) {
                    try {
                        BOrd ord = srcIt.next();
                        BObject o = ord.get();
                        if (o instanceof BHistoryExt) {
                            filteredList.add(curHis);
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                filteredList.add(curHis);
            }
        }
        return filteredList;
    }

    /**
     * Returns the first local history in timestamp order. Unless includeDeleted is set, a history
     * qualifies only when a source ord still resolves to a BHistoryExt.
     */
    private BIHistory getMostRecentLocalHistory(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList, boolean includeDeleted) {

        Iterator<BIHistory> it = orderedList.iterator();
        while (it.hasNext()) {
            BIHistory curHis = it.next();
            if (hisMap.get(curHis).equals("local")) {
                if (includeDeleted) return curHis;
                else {
                    Iterator<BOrd> srcIt = curHis.getConfig().getSource().iterator();
                    while (srcIt.hasNext()) {
                        try {
                            BOrd ord = srcIt.next();
                            BObject o = ord.get();
                            if (o instanceof BHistoryExt) {
                                return curHis;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }

        return null;
    }

    /**
     * Returns the first remote history in timestamp order, with no check on its source.
     */
    private BIHistory getMostRecentRemoteHistory(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList) {
        Iterator<BIHistory> it = orderedList.iterator();
        while (it.hasNext()) {
            BIHistory curHis = it.next();
            if (hisMap.get(curHis).equals("remote")) {
                return curHis;
            }
        }
        return null;
    }

    /**
     * Any primary tag other than "local" puts remote histories first.
     */
    private LinkedList<BIHistory> orderBySource(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList, BEnum primary) {
        LinkedList<BIHistory> local = getLocalHistories(hisMap, orderedList);
        LinkedList<BIHistory> remote = getRemoteHistories(hisMap, orderedList);
        LinkedList<BIHistory> ordered = new LinkedList<>();
        if (primary.getTag().equals("local")) {
            ordered.addAll(local);
            ordered.addAll(remote);
        } else {
            ordered.addAll(remote);
            ordered.addAll(local);
        }
        return ordered;
    }

    private LinkedList<BIHistory> getLocalHistories(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList) {
        return getHistoriesBySource(hisMap, orderedList, "local");
    }

    private LinkedList<BIHistory> getRemoteHistories(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList) {
        return getHistoriesBySource(hisMap, orderedList, "remote");
    }

    /**
     * Each list element must be a key of hisMap, otherwise get returns null and equals throws; the
     * lists passed in are built from hisMap's keys.
     */
    private LinkedList<BIHistory> getHistoriesBySource(Map<BIHistory, String> hisMap, LinkedList<BIHistory> orderedList, String source) {
        LinkedList<BIHistory> srcHisList = new LinkedList<>();
        Iterator<BIHistory> it = orderedList.iterator();
        while (it.hasNext()) {
            BIHistory curHis = it.next();
            if (hisMap.get(curHis).equals(source)) srcHisList.add(curHis);
        }
        return srcHisList;
    }


    /**
     * Insertion sort by last timestamp, newest first. With A at 10:00, B at 12:00 and C at 11:00
     * in that key order, the list grows to [A], then [B, A], then [B, C, A]. Equal timestamps keep
     * arrival order, which follows the HashMap's unspecified key order.
     */
    private LinkedList<BIHistory> orderByTimestamp(Map<BIHistory, String> hisMap) {
        LinkedList<BIHistory> orderedList = new LinkedList<>();
        HistorySpaceConnection hisConn = getHistoryConnection();

        Iterator<BIHistory> it = hisMap.keySet().iterator();

        while (it.hasNext()) {
            BIHistory curHistory = it.next();
            // The first history is added without fetching its timestamp; later comparisons fetch
            // it again.
            if (orderedList.size() < 1) {
                orderedList.addFirst(curHistory);
            } else {
                BAbsTime curLastRecordTs = hisConn.getLastTimestamp(curHistory);
                Iterator<BIHistory> orderedTs = orderedList.iterator();
                while (orderedTs.hasNext()) {
                    BIHistory linkedHistory = orderedTs.next();
                    BAbsTime nextLastRecordTs = hisConn.getLastTimestamp(linkedHistory);
                    if (curLastRecordTs.isAfter(nextLastRecordTs)) {
                        // Inserting changes the list while it is being iterated, so the loop
                        // breaks immediately; continuing would make the iterator fail.
                        orderedList.add(orderedList.indexOf(linkedHistory), curHistory);
                        break;
                    }
                }
                // Reaching here without an insert means no listed history is older, so the current
                // one goes last.
                if (!orderedList.contains(curHistory)) orderedList.addLast(curHistory);
            }
        }

        return orderedList;
    }

    /**
     * Created lazily and named by the module name and the type, so it can be overridden through
     * the constructor.
     */
    public Logger getLogger() {
        if (log == null) {
            log = Logger.getLogger(this.getType().getModule().getModuleName() + "." + this.getType());
        }

        return log;
    }

    /**
     * Static, so every instance shares one database reference once any instance has resolved it.
     */
    private static BHistoryDatabase hdb = null;
    private Logger log;

}
