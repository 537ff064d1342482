/*
 * Polls a SkySpark server for sparks and turns them into alarms. The pollTime trigger fires the
 * poll action through the hidden pollLink, and doPoll queues a SparkPollMessage on the ancestor
 * device unless the router is disabled or already polling. performPoll asks each child spark rule
 * for its grids over the chosen time range and builds a BHaystackSpark for each duration cell. It
 * merges sparks that continue one another and passes them to route, which builds alarm records for
 * the parent alarms component. Counts and timings are written to the health child, and discovery
 * runs separately through a job that lists the server's rules.
 */
package com.galvito.haystack.alarm.folio;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.alarm.BHaystackAlarms;
import com.galvito.haystack.enums.BHaystackTimeRange;
import com.galvito.haystack.enums.BSkySparkEngineEnum;
import com.galvito.haystack.message.SparkPollMessage;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BSourceState;
import javax.baja.control.trigger.BIntervalTriggerMode;
import javax.baja.control.trigger.BTimeTrigger;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

import org.projecthaystack.HCol;
import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.HVal;
import org.projecthaystack.UnknownNameException;

/* Routes SkySpark sparks into alarms. */
public class BHaystackSparkAlarmRouter extends BComponent {

    /* Health */
    /*-
     defaultValue=new BHaystackSparkAlarmRouterHealth()
     */
    @SuppressWarnings("java:S2386")
    public static final Property health = newProperty(0, new BHaystackSparkAlarmRouterHealth(), null);

    public BHaystackSparkAlarmRouterHealth getHealth() {
        return (BHaystackSparkAlarmRouterHealth) get(health);
    }

    public void setHealth(BHaystackSparkAlarmRouterHealth v) {
        set(health, v, null);
    }

    /*-
     defaultValue=true
     */
    @SuppressWarnings("java:S2386")
    public static final Property enabled = newProperty(0, true, null);

    public boolean getEnabled() {
        return getBoolean(enabled);
    }

    public void setEnabled(boolean v) {
        setBoolean(enabled, v, null);
    }

    /*-
     defaultValue=""
     */
    @SuppressWarnings("java:S2386")
    public static final Property alarmClass = newProperty(0, "",
        BHaystackSparkAlarmRouter.alarmClassFacets());

    /**
     * Copied into every routed alarm record; the facets pick the alarm class field editors.
     */
    public String getAlarmClass() {
        return getString(alarmClass);
    }

    public void setAlarmClass(String v) {
        setString(alarmClass, v, null);
    }

    /* Time after all alarms have arrived after which they will be considered normal */
    /*-
     defaultValue=BRelTime.makeMinutes(20);
     */
    @SuppressWarnings("java:S2386")
    public static final Property timeDelayToNormal =
        newProperty(0, BRelTime.makeMinutes(20), null);

    /**
     * Added to each spark's end to find when it is reported normal; with the default 20 minutes, a
     * spark ending at 10:30 stays offnormal until after 10:50.
     */
    public BRelTime getTimeDelayToNormal() {
        return (BRelTime) get(timeDelayToNormal);
    }

    public void setTimeDelayToNormal(BRelTime v) {
        set(timeDelayToNormal, v, null);
    }

    /* Range to poll for alarms */
    /*-
     defaultValue=BHaystackTimeRange.today
     */
    @SuppressWarnings("java:S2386")
    public static final Property timeRange = newProperty(0, BHaystackTimeRange.today, null);

    /**
     * Turned into an Axon range name by decodeTimeRange at the start of each poll; an ordinal
     * outside the mapped ones makes the poll throw.
     */
    public BHaystackTimeRange getTimeRange() {
        return (BHaystackTimeRange) get(timeRange);
    }

    public void setTimeRange(BHaystackTimeRange v) {
        set(timeRange, v, null);
    }

    /* Type of sky spark engine to use to determine faults */
    /*-
     defaultValue=BSkySparkEngineEnum.ruleEngine
     */
    @SuppressWarnings("java:S2386")
    public static final Property engine =
        newProperty(0, BSkySparkEngineEnum.ruleEngine, null);

    public BSkySparkEngineEnum getEngine() {
        return (BSkySparkEngineEnum) get(engine);
    }

    public void setEngine(BSkySparkEngineEnum v) {
        set(engine, v, null);
    }

    /*-
     defaultValue=""
     */
    @SuppressWarnings("java:S2386")
    public static final Property filter = newProperty(0, "", null);

    public String getFilter() {
        return getString(filter);
    }

    public void setFilter(String v) {
        setString(filter, v, null);
    }

    /*-
     defaultValue=new BTimeTrigger(BIntervalTriggerMode.make(BRelTime.makeMinutes(1)));
     */
    @SuppressWarnings("java:S2386")
    public static final Property pollTime = newProperty(0,
        new BTimeTrigger(BIntervalTriggerMode.make(BRelTime.makeMinutes(1))), null);

    /**
     * Interval trigger, one minute by default, whose firing drives polling through pollLink.
     */
    public BTimeTrigger getPollTime() {
        return (BTimeTrigger) get(pollTime);
    }

    public void setPollTime(BTimeTrigger v) {
        set(pollTime, v, null);
    }

    /*-
     defaultValue=new BLink(BOrd.make("slot:pollTime"), "fireTrigger", "poll", true)
     flags=hidden
     */
    @SuppressWarnings("java:S2386")
    public static final Property pollLink =
        newProperty(Flags.HIDDEN, new BLink(BOrd.make("slot:pollTime"), "fireTrigger", "poll", true), null);

    /**
     * Hidden link from the fireTrigger of the pollTime slot to the poll action, so each firing
     * invokes doPoll.
     */
    public BLink getPollLink() {
        return (BLink) get(pollLink);
    }

    public void setPollLink(BLink v) {
        set(pollLink, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Action poll = newAction(0, null);

    public void poll() {
        invoke(poll, null, null);
    }

    /*-
     action flags=hidden
     */
    @SuppressWarnings("java:S2386")
    public static final Action submitDiscoveryJob = newAction(Flags.HIDDEN, null);

    public BOrd submitDiscoveryJob() {
        return (BOrd) invoke(submitDiscoveryJob, null, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHaystackSparkAlarmRouter.class);

    public BHaystackSparkAlarmRouter() {
    }

    /**
     * Discovery runs in a job that calls back into performDiscover; the ord returned by submit is
     * passed back to the caller.
     */
    public BOrd doSubmitDiscoveryJob(Context cx) {
        return new BHaystackSparkRuleDiscoveryJob(getHaystackDevice(), this).submit(cx);
    }

    /**
     * Only queues work. It returns early when disabled or when the health polling flag is set, so
     * triggers that fire while the flag is set add no messages.
     */
    public void doPoll() throws Exception {

        /* Check if enabled. */
        if (!getEnabled()) {
            return;
        }

        /* Check if already polling. */
        if (getHealth().getPolling()) {
            return;
        }

        /* Create and Add Message */
        SparkPollMessage pollMessage = new SparkPollMessage(this);
        getHaystackDevice().enqueue(pollMessage);
    }

    /**
     * Walks up from this component and caches the first BHaystackDevice ancestor. It returns null
     * when there is none, and the search then repeats on the next call.
     */
    public BHaystackDevice getHaystackDevice() {
        if (device == null) {
            BComplex cur = this;
            while (cur != null) {
                if (cur instanceof BHaystackDevice) {
                    device = (BHaystackDevice) cur;
                    break;
                }
                cur = cur.getParent();
            }
        }
        return device;
    }

    /**
     * Casts the parent, which isParentLegal limits to BHaystackAlarms; the result is cached after
     * the first call.
     */
    public BHaystackAlarms getHaystackAlarms() {
        if (alarms == null) {
            alarms = (BHaystackAlarms) getParent();
        }
        return alarms;
    }

    /**
     * Collects every BHaystackSparkRule that the tree cursor finds under this component and
     * returns them as an array, empty when there are none.
     */
    public BHaystackSparkRule[] getSparkRules() {
        ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
        ArrayList<BHaystackSparkRule> list = new ArrayList<>();
        while (cur.next(BHaystackSparkRule.class)) {
            list.add((BHaystackSparkRule) cur.get());
        }
        BHaystackSparkRule[] ary = new BHaystackSparkRule[list.size()];
        return list.toArray(ary);
    }

    public boolean isParentLegal(BComponent parent) {
        return (parent instanceof BHaystackAlarms);
    }

    // /////////////////////////////////////////////////////////
    // Discovery
    // /////////////////////////////////////////////////////////

    public void performDiscover(BHaystackSparkRuleDiscoveryJob job) {
        /* Query the device for rules */
	job.progress();
	job.log("Querying for rules...");
        // Evaluates readAll(rule) on the device; each row of the grid becomes one discovery
        // result.
        HGrid ruleGrid = getRules();
        int len = ruleGrid.numRows();
        job.log("Rules Found: " + len);
        job.log("Adding rules...");
	job.progress();

        /* Add each rule to the results. */
        for (int i = 0; i < len; i++) {
            BHaystackSparkRuleDiscoveryResult res = new BHaystackSparkRuleDiscoveryResult(ruleGrid.row(i));
            // Each result is keyed by its slot-escaped display name with "?" appended.
            job.addResult(SlotPath.escape(res.getDisplayName()) + "?", res);
            job.log("Rule Added: " + res.getDisplayName() + " Added");
        }
        job.log("Rules Added");
	job.progress();
    }

    // /////////////////////////////////////////////////////////
    // Polling
    // /////////////////////////////////////////////////////////

    public void performPoll() throws Exception {

        BHaystackSparkRule[] rules = getSparkRules();
        // Stays null until the first spark arrives. sparkList keeps every spark built, while
        // sparks holds the merged set, and their sizes become sparksReceived and uniqueSparks.
        BHaystackSpark[] sparks = null;
        ArrayList<BHaystackSpark> sparkList = new ArrayList<BHaystackSpark>();
        // Computed once so that every rule polls the same range; an unmapped range throws before
        // any rule is queried.
        String tr = decodeTimeRange(getTimeRange());
        // Counters are zeroed first, so if a later step throws they read zero rather than the
        // previous poll's values.
        getHealth().setSparksReceived(0);
        getHealth().setAlarmsAdded(0);
        getHealth().setAlarmsUpdated(0);

	BAbsTime pollStart = BAbsTime.make();

        // Tags that are left out of the spark metadata.
        HashMap<String, String> sparkFrozenMap = getFrozenSparkMeta();

	/* For each rule, run a poll against the engine */
        for (int i = 0; i < rules.length; i++) {
            // grid[0] holds the spark rows and grid[1] the metadata rows matched by targetRef; a
            // rule with no spark grid is skipped.
            HGrid grid[] = rules[i].performPoll(tr);
            
            if (grid[0] == null) {
                continue;
            }
            
            int numRows = grid[0].numRows();
            int numCols = grid[0].numCols();

    	    /* For each spark received, check if it overlaps with something existing,
    	     * otherwise it's new. */
    	    for (int j = 0; j < numRows; j++) {
                // Column 0 is the row timestamp, and each later column holds one duration, so one
                // row can give several sparks.
                HRow row = grid[0].row(j);
                HCol tsCol = grid[0].col(0);
                HVal ts = row.get(tsCol, true);
                BAbsTime start = BAbsTime.make(ts.toString());
    	
                for (int k = 1; k < numCols; k++) {
    	            HCol col = grid[0].col(k);
    		
                    try {
                        // The checked lookups throw UnknownNameException when the cell or a needed
                        // tag is missing; the empty catch below then drops only that cell.
                        HNum val = (HNum) row.get(col, true);
                        HDict meta = col.meta();
                        String dis = meta.getStr("dis");
                        HRef targetRef = meta.getRef("targetRef");
                        // Keeps the trimmed text after the first colon, so "Rule: AHU-1" gives
                        // "AHU-1". Text without a colon is kept whole, because indexOf returns -1
                        // and the substring starts at 0.
                        String targetDis = dis.substring(dis.indexOf(":")+1).trim();
                        HRef ruleRef = meta.getRef("ruleRef");
                        // End is start plus the cell's duration in milliseconds; a row stamped
                        // 10:00 with a 15min cell gives an end of 10:15.
                        BAbsTime end = start.add(BRelTime.make(val.millis()));
                        BHaystackSpark spark = new BHaystackSpark();
                        spark.setDisplay(dis);
                        spark.setSource(rules[i].getNavOrd());
                        spark.setHelp(rules[i].getHelp());
                        spark.setRuleCost(rules[i].getRuleCost());
                        spark.setRuleFunc(rules[i].getRuleFunc());
                        spark.setRuleOn(rules[i].getRuleOn());
    		    
                        spark.setStart(start);
                        spark.setEnd(end);
                        spark.setTargetRef(targetRef.toString());
                        spark.setTargetDis(targetDis);
                        spark.setRuleRef(ruleRef.toString());

                        // Metadata 
		                HRow r = getSpark(grid[1], meta.getRef("targetRef"));
    		    
                        // Metadata comes from the grid[1] row with the same targetRef. Each tag
                        // outside the frozen set is added as its Zinc text; with no matching row,
                        // meta stays DEFAULT.
                        if (r != null) {
                            Iterator it = r.iterator();
                            BFacets sparkMeta = BFacets.DEFAULT;

                            while (it.hasNext()) {
                                Map.Entry e = (Map.Entry) it.next();
                                String name = (String) e.getKey();

                                // Skip frozen tags.
                                if (!sparkFrozenMap.containsKey(name)) {
                                    HVal tagVal = (HVal) e.getValue();
                                    // Each BFacets.make returns a new merged set, so the facets
                                    // are rebuilt once per tag.
                                    sparkMeta = BFacets.make(sparkMeta, BFacets.make(name, tagVal.toZinc()));
                                }
                            }

                            spark.setMeta(sparkMeta);
                        }

                        sparkList.add(spark);

                        // The first spark starts the array, and combine merges or appends each
                        // later one. For example, 10:00–10:15 and 10:15–10:30 on the same target
                        // and rule end as one spark from 10:00 to 10:30: counted twice in
                        // sparksReceived and once in uniqueSparks.
                        if (sparks == null) {
                            sparks = new BHaystackSpark[] { spark };
                        } else {
                            sparks = combine(sparks, spark);
                        }
                    } catch (UnknownNameException une) {
                    }
    	        }
            }
    	}

        // Gives route and uniqueSparks an empty array instead of null when nothing arrived.
        if (sparks == null) {
            sparks = new BHaystackSpark[0];
        }

	BAbsTime pollEnd = BAbsTime.make();
        // Covers querying every rule and building sparks; alarm generation is timed on its own
        // below.
        getHealth().setSparksPollTime(pollStart.delta(pollEnd));
        
        getHealth().setSparksReceived(sparkList.size());
        getHealth().setUniqueSparks(sparks.length);
        
        BAbsTime alarmGenStart = BAbsTime.make();
        route(sparks);
	BAbsTime alarmGenEnd = BAbsTime.make();
        getHealth().setAlarmGenerationTime(alarmGenStart.delta(alarmGenEnd));
    }

    // Linear search of the metadata grid for the row whose targetRef matches.
    public HRow getSpark(HGrid grid, HRef id) {
        // Returns null when no row matches, which leaves the spark with DEFAULT metadata.
        int numRows = grid.numRows();
        
        for (int l = 0; l < numRows; l++) {
            HRow r = grid.row(l);
            HRef targRef = r.getRef("targetRef");
	    
            if (targRef.equals(id)) {
                return r;
            }
        }
	return null;
    }
    
    private HGrid getRules() {
        return getHaystackDevice().eval("readAll(rule)");
    }


    /**
     * A new spark that starts exactly where a stored one with the same targetRef and ruleRef ends
     * stretches that stored spark's end, and the array comes back unchanged. Otherwise a copy one
     * element longer is returned.
     */
    private BHaystackSpark[] combine(BHaystackSpark[] sparks, BHaystackSpark spark) {
    	int overlap = findOverlap(sparks, spark);

    	if (overlap != -1) {
	    sparks[overlap].setEnd(spark.getEnd());
        } else {
            sparks = combine(sparks, new BHaystackSpark[] {spark});
        }

        return sparks;
    }

    private BHaystackSpark[] combine(BHaystackSpark[] sparksOrig, BHaystackSpark[] sparksNew) {
    	// Originals come first and the new sparks follow, so arrival order is kept.
    	BHaystackSpark[] result = new BHaystackSpark[sparksOrig.length + sparksNew.length];
    	System.arraycopy(sparksOrig, 0, result, 0, sparksOrig.length);
	System.arraycopy(sparksNew, 0, result, sparksOrig.length, sparksNew.length);
	return result;
    }
    
    /**
     * Returns the index of the first stored spark that this one continues, or -1. The times must
     * be equal, so any gap starts a separate spark.
     */
    private int findOverlap(BHaystackSpark[] sparks, BHaystackSpark spark) {
	for (int i = 0; i < sparks.length; i++) {
            if (spark.getStart().equals(sparks[i].getEnd()) &&
            spark.getTargetRef().equals(sparks[i].getTargetRef()) &&
                spark.getRuleRef().equals(sparks[i].getRuleRef())) {
	        return i;
            }
	}
	return -1;
    }
    
    private void route(BHaystackSpark[] sparks) throws Exception {
        int added = 0;
        int updated = 0;

    	/* For each spark, create an entry in the alarm router */
        for (int i = 0; i < sparks.length; i++) {
            // Each record gets a fresh UUID. routeAlarm decides whether it counts as added or
            // updated, and its boolean result feeds the two counters.
            BAlarmRecord record = new BAlarmRecord(BUuid.make());
            record.setSource(BOrdList.make(sparks[i].getSource()));
            record.setTimestamp(sparks[i].getStart());
            record.setNormalTime(sparks[i].getEnd());
            record.setAlarmClass(getAlarmClass());

            // Example: an end of 10:30 plus the default 20 minutes gives 10:50. Routed at 11:00,
            // the record is normal with normal time 10:30; routed at 10:45, it is offnormal with
            // no normal time.
            BAbsTime normalTime = sparks[i].getEnd().add(getTimeDelayToNormal());
    	
            if (BAbsTime.now().isAfter(normalTime)) {
                record.setSourceState(BSourceState.normal);
            } else {
                record.setNormalTime(BAbsTime.NULL);
                record.setSourceState(BSourceState.offnormal);
            }

            // Add spark metadata to the alarm data facets so that the
            // information is passed through to the front end.
            BFacets alarmData = BFacets.make("msgText", sparks[i].getDisplay());
            // The spark's fields go into the alarm data under fixed keys, with msgText holding the
            // display text.
            alarmData = BFacets.make(alarmData, BFacets.make("targetRef", sparks[i].getTargetRef()));
            alarmData = BFacets.make(alarmData, BFacets.make("targetDis", sparks[i].getTargetDis()));
            alarmData = BFacets.make(alarmData, BFacets.make("ruleRef", sparks[i].getRuleRef()));
            alarmData = BFacets.make(alarmData, BFacets.make("help", sparks[i].getHelp()));
            alarmData = BFacets.make(alarmData, BFacets.make("ruleCost", sparks[i].getRuleCost()));
            alarmData = BFacets.make(alarmData, BFacets.make("ruleFunc", sparks[i].getRuleFunc()));
            alarmData = BFacets.make(alarmData, BFacets.make("ruleOn", sparks[i].getRuleOn()));

            // If we have any meta, let's add it.
            if (!sparks[i].getMeta().equals(BFacets.DEFAULT)) {
                // Extra tags from the metadata grid are merged after the fixed keys.
                alarmData = BFacets.make(alarmData, sparks[i].getMeta());
            }
            
	    // Finalize alarm data.
            record.setAlarmData(alarmData);
            boolean add = getHaystackAlarms().routeAlarm(record);
            if (add) {
                added++;
            } else {
                updated++;
            }
        }
        getHealth().setAlarmsAdded(added);
        getHealth().setAlarmsUpdated(updated);
    }

    /**
     * Builds the facets that pick the field editors for alarmClass, one key for each editor kind.
     */
    private static BFacets alarmClassFacets() {
        BFacets fac = BFacets.make("fieldEditor", "alarm:AlarmClassFE");
        fac = BFacets.make(fac, BFacets.make("uxFieldEditor", "alarm:AlarmClassEditor"));
        return fac;
    }


    /**
     * Maps each BHaystackTimeRange ordinal to its Axon range name; any other ordinal throws.
     */
    private String decodeTimeRange(BHaystackTimeRange timeRange) throws Exception {
        switch (timeRange.getOrdinal()) {
        case BHaystackTimeRange.TODAY:
    	    return "today";
        case BHaystackTimeRange.YESTERDAY:
    	    return "yesterday";
        case BHaystackTimeRange.THIS_WEEK:
    	    return "thisWeek";
        case BHaystackTimeRange.LAST_WEEK:
	    return "lastWeek";
        case BHaystackTimeRange.PAST_WEEK:
    	    return "pastWeek";
        case BHaystackTimeRange.THIS_MONTH:
    	    return "thisMonth";
        case BHaystackTimeRange.LAST_MONTH:
    	    return "lastMonth";
        case BHaystackTimeRange.PAST_MONTH:
            return "pastMonth";
        case BHaystackTimeRange.THIS_YEAR:
    	    return "thisYear";
        case BHaystackTimeRange.LAST_YEAR:
    	    return "lastYear";
        case BHaystackTimeRange.PAST_YEAR:
    	    return "pastYear";
        default:
    	    throw new Exception("Unrecognized time range");
	}
    }

    /**
     * Only the keys matter: performPoll tests them with containsKey and never reads the values. A
     * new map is built on each poll.
     */
    private HashMap<String, String> getFrozenSparkMeta() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("dis", "frozen");
        map.put("targetRef", "frozen");
        map.put("ruleRef", "frozen");
        map.put("help", "frozen");
        map.put("date", "frozen");
        map.put("dur", "frozen");
        map.put("equipRef", "frozen");
        map.put("periods", "frozen");
        map.put("siteRef", "frozen");
        map.put("sparks", "frozen");
        map.put("tz", "frozen");
        map.put("spark", "frozen");
        map.put("times", "frozen");

        return map;
    }

    /**
     * Caches filled lazily by the getters above; neither is ever cleared.
     */
    private BHaystackDevice device;
    private BHaystackAlarms alarms;

    @Override
    public BIcon getIcon() {
        return icon;
    }

    private static BIcon icon = BIcon.make("module://csi3haystack/rsc/icons/spark.png");
}
