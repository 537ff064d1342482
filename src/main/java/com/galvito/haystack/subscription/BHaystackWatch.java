package com.galvito.haystack.subscription;

import com.galvito.haystack.alarm.BHaystackAlarmWatch;
import com.galvito.haystack.util.ArrayUtil;
import com.galvito.haystack.util.BHaystackTagUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BComponentEventMask;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;

/**
 * A watch runs on the watch thread pool, keeps its listed components subscribed and leased,
 * records their changes for polling, and removes itself once no poll has come within the lease
 * time.
 */
public class BHaystackWatch extends BComponent implements Runnable {

    // <editor-fold defaultstate="collapsed" desc="watchId">

    /**
     * watchId.
     *
     * @see #getWatchId
     * @see #setWatchId
     */
    public static final Property watchId = newProperty(Flags.READONLY,
            "watch-" + BAbsTime.now().getMillis(), null);

    /**
     * Get the <code>watchId</code> property.
     *
     * @see #watchId
     *
     * @return the property value.
     */
    public String getWatchId() {
        return getString(watchId);
    }

    /**
     * Set the <code>watchId</code> property.
     *
     * @see #watchId
     *
     * @param v the property value.
     */
    public void setWatchId(String v) {
        setString(watchId, v, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="leaseTime">

    /**
     * leaseTime.
     *
     * @see #getLeaseTime
     * @see #setLeaseTime
     */
    public static final Property leaseTime = newProperty(Flags.READONLY,
            BRelTime.makeMinutes(1), null);

    /**
     * Get the <code>leaseTime</code> property.
     *
     * @see #leaseTime
     *
     * @return the property value.
     */
    public BRelTime getLeaseTime() {
        return (BRelTime) get(leaseTime);
    }

    /**
     * Set the <code>leaseTime</code> property.
     *
     * @see #leaseTime
     *
     * @param v the property value.
     */
    public void setLeaseTime(BRelTime v) {
        set(leaseTime, v, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="lastPoll">

    /**
     * lastPoll.
     *
     * @see #getLastPoll
     * @see #setLastPoll
     */
    public static final Property lastPoll = newProperty(Flags.READONLY,
            BAbsTime.now(), BFacets.make(
                    BFacets.make("showSeconds", true),
                    BFacets.make("showMilliseconds", true))
    );

    /**
     * Get the <code>lastPoll</code> property.
     *
     * @see #lastPoll
     *
     * @return the property value.
     */
    public BAbsTime getLastPoll() {
        return (BAbsTime) get(lastPoll);
    }

    /**
     * Set the <code>lastPoll</code> property.
     *
     * @see #lastPoll
     *
     * @param v the property value.
     */
    public void setLastPoll(BAbsTime v) {
        set(lastPoll, v, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="subscriptions">

    /**
     * subscriptions.
     *
     * @see #getSubscriptions
     * @see #setSubscriptions
     */
    public static final Property subscriptions = newProperty(Flags.READONLY,
            0, null);

    /**
     * Get the <code>subscriptions</code> property.
     *
     * @see #subscriptions
     *
     * @return the property value.
     */
    public int getSubscriptions() {
        return getInt(subscriptions);
    }

    /**
     * Set the <code>subscriptions</code> property.
     *
     * @see #subscriptions
     *
     * @param v the property value.
     */
    public void setSubscriptions(int v) {
        setInt(subscriptions, v, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="subscriptionErrors">

    /**
     * subscriptionErrors.
     *
     * @see #getSubscriptionErrors
     * @see #setSubscriptionErrors
     */
    public static final Property subscriptionErrors = newProperty(Flags.READONLY,
            0, null);

    /**
     * Get the <code>subscriptionErrors</code> property.
     *
     * @see #subscriptionErrors
     *
     * @return the property value.
     */
    public int getSubscriptionErrors() {
        return getInt(subscriptionErrors);
    }

    /**
     * Set the <code>subscriptionErrors</code> property.
     *
     * @see #subscriptionErrors
     *
     * @param v the property value.
     */
    public void setSubscriptionErrors(int v) {
        setInt(subscriptionErrors, v, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="dumpErrors">

    /**
     * dumpErrors.
     */
    public static final Action dumpErrors = newAction(0, null);

    /**
     * Invoke the <code>dumpErrors</code> action.
     *
     * @see #dumpErrors
     */
    public void dumpErrors() {
        invoke(dumpErrors, null, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="dumpSubscriptions">

    /**
     * dumpSubscriptions.
     */
    public static final Action dumpSubscriptions = newAction(0, null);

    /**
     * Invoke the <code>dumpSubscriptions</code> action.
     *
     * @see #dumpSubscriptions
     */
    public void dumpSubscriptions() {
        invoke(dumpSubscriptions, null, null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="stopWatch">

    /**
     * stopWatch.
     */
    public static final Action stopWatch = newAction(0, null);

    /**
     * Invoke the <code>stopWatch</code> action.
     *
     * @see #stopWatch
     */
    public void stopWatch() {
        invoke(stopWatch, null, null);
    }
    // </editor-fold>

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHaystackWatch.class);

    public BHaystackWatch() {

    }

    /**
     * Build a watch from a subscription grid; rows without an error are
     * resolved by handle and added to the watch list.
     */
    public BHaystackWatch(HGrid g, HGrid errGrid) {

        // The error rows are kept only for doDumpErrors; their count is shown in
        // subscriptionErrors.
        this.errGrid = errGrid;
        setSubscriptionErrors(errGrid.numRows());

        // Both watchId and lease are read from the grid meta, and this constructor relies on both
        // being present.
        HDict meta = g.meta();

        // set the ID
        setWatchId(meta.get("watchId").toString());

        // update the lease
        HNum lease = (HNum) meta.get("lease");
        // HNum.millis() converts by the number's unit, so a lease of 30sec gives a lease time of
        // 30000 ms.
        setLeaseTime(BRelTime.make(lease.millis()));

        // This counts every row, including error rows; run() later replaces it with the size of
        // the watch list.
        setSubscriptions(g.numRows());
        setLastPoll(BAbsTime.now());

        Iterator gridIt = g.iterator();
        String stationName = Sys.getStation().getStationName();

        while (gridIt.hasNext()) {
            HRow row = (HRow) gridIt.next();

            if (row.has("id")) {

                HRef id = row.getRef("id");
                // The id is the station name, a '-', then the handle, and only the first such
                // prefix is removed. replaceFirst treats the station name as a regular expression.
                String handleStr = id.toString().replaceFirst(stationName + "-", "");

                // Rows that carry an err tag are skipped and never watched.
                if (!row.has("err")) {

                    try {
                        // The handle is resolved in the local station. A failed lookup or a
                        // non-component result is logged, and that row is dropped.
                        BOrd ord = BOrd.make("station:|h:" + handleStr);
                        BComponent c = (BComponent) ord.get();
                        watchList.add(c);

                        // Alarm watches go into the change list at once, so the first poll reports
                        // them even before any event arrives.
                        if (c instanceof BHaystackAlarmWatch) {

                            alarmWatchChangeList.put(c.getSlotPath().toString(),
                                    (BHaystackAlarmWatch) c);
                        }
                    } catch (Exception e) {
                        this.getLogger().throwing(this.getClass().getName(), "HaystackWatch", e);
                    }
                }
            }
        }
    }

    @Override
    public boolean isParentLegal(BComponent parent) {
        return parent instanceof BHaystackWatches;
    }

    public void doDumpSubscriptions() {

        System.out.println("Dumping Subscriptions...");
        Iterator<BComponent> it = watchList.iterator();

        int i = 0;
        while (it.hasNext()) {
            i++;
            BComponent c = it.next();
            System.out.println(i + ": Subscription - Handle: "
                    + c.getHandleOrd() + ", Ord: " + c.getNavOrd());
        }
    }

    public void doDumpErrors() {

        System.out.println("Dumping Errors...");

        if (errGrid != null) {
            errGrid.dump();
        } else {
            System.out.println("Empty Error Grid");
        }
    }

    /**
     * This only clears the flag. The run loop notices it on its next pass, and its finally block
     * then unsubscribes and removes this watch.
     */
    public void doStopWatch() {
        alive = false;
    }

    public Logger getLogger() {

        if (log == null) {
            log = Logger.getLogger(this.getType().getModule().getModuleName()
                    + "." + this.getType());
        }
        return log;
    }

    /**
     * @return the nearest BHaystackWatches ancestor, or null
     */
    public BHaystackWatches getWatches() {

        // A found ancestor is cached; while none is found, each call searches the parent chain
        // again.
        if (watches == null) {
            BComplex c = this.getParent();

            while (c != null) {
                if (c instanceof BHaystackWatches) {
                    watches = (BHaystackWatches) c;
                    return watches;
                }
                c = c.getParent();
            }
        }
        return watches;
    }

    /**
     *
     * @return a List of Baja Components that we are subscribed to
     */
    public List<BComponent> getWatchedList() {
        return watchList;
    }

    /**
     * Get any changes to Alarm Watches and reset the change list
     *
     * @return Array of Haystack dictionaries or null
     */
    public HDict[] pollAlarmWatches() {

        // The change list is copied and cleared under its lock, and encoding happens after the
        // lock is released. An empty list gives null, not an empty array.
        HDict[] alarmWatches = null;
        BHaystackAlarmWatch[] watches = null;
        synchronized (alarmWatchChangeList) {
            if (alarmWatchChangeList.size() > 0) {
                watches = alarmWatchChangeList.values().toArray(new BHaystackAlarmWatch[0]);
            }
            alarmWatchChangeList.clear();
        }

        if (watches != null) {
            alarmWatches = new HDict[watches.length];
            for (int i = 0; i < watches.length; i++) {

                HDictBuilder db = new HDictBuilder();
                BHaystackTagUtil.encodeTags(db, watches[i], false, null, null);

                // Each row is the alarm watch's tags plus an "alarms" dict holding its encoded
                // alarms.
                HDict alarms = BHaystackTagUtil.encodeAlarms2(watches[i], true, null);

                alarmWatches[i] = db.add("alarms", alarms).toDict();
            }
        }
        return alarmWatches;
    }

    /**
     * Get any component changes since last query and reset the change list
     *
     * @return Array of Haystack dictionaries or null
     */
    public HDict[] pollChanges() {

        HDict[] compChanges = null;
        // The change list is keyed by component, so several events between polls give one dict,
        // the latest, at the position of the first change.
        synchronized (changeList) {
            if (changeList.size() > 0) {
                compChanges = changeList.values().toArray(new HDict[0]);
            }
            changeList.clear();
        }
        return compChanges;
    }

    /**
     * Get all components
     *
     * @return Array of Haystack dictionaries
     */
    public HDict[] pollAll() {
        // This encodes the current tags of every watched component, whether or not it changed. It
        // leaves the change list as it is.
        List<HDict> encodedList = new LinkedList<>();
        watchList.stream().forEach((c) -> {
            HDictBuilder db = new HDictBuilder();
            BHaystackTagUtil.encodeTags(db, c, false, null, null);
            encodedList.add(db.toDict());
        });

        return encodedList.toArray(new HDict[0]);
    }

    /**
     * Get all alarm watches and components that have changed and reset change
     * lists.
     *
     *
     * @param refresh boolean to indicate a refresh call
     *
     * @return HGrid object (may be empty)
     */
    public HGrid poll(boolean refresh) {

        HGrid g = HGrid.EMPTY;
        // Updating lastPoll is what keeps the watch alive; run() ends the watch when this falls
        // behind by more than the lease time.
        setLastPoll(BAbsTime.now());

        HDict[] alarmWatches = this.pollAlarmWatches();
        HDict[] compChanges;

        // On refresh, the pending component changes are not cleared, so the next plain poll still
        // returns them.
        if (refresh) {
            compChanges = pollAll();
        } else {
            compChanges = this.pollChanges();
        }

        // With nothing to report, the result is HGrid.EMPTY rather than null.
        if ((alarmWatches == null) && (compChanges == null)) {
            return g;

        } else if ((alarmWatches != null) && (compChanges != null)) {
            g = HGridBuilder.dictsToGrid(ArrayUtil.combine(alarmWatches, 0, compChanges, 0, compChanges.length));

        } else if ((alarmWatches != null) && (compChanges == null)) {
            g = HGridBuilder.dictsToGrid(alarmWatches);

        } else {
            g = HGridBuilder.dictsToGrid(compChanges);
        }

        return g;
    }

    /**
     * Add all components watched by the given watch to this watch.
     */
    public void addSubscriptions(BHaystackWatch watch) {
        // Each component goes through addSubscription, so duplicates are not added twice and every
        // lease is restarted.
        watch.getWatchedList().stream().forEach((BComponent comp) -> {
            addSubscription(comp);
        });
    }

    /**
     * Remove the components referenced by the grid rows from this watch.
     */
    public void removeSubscriptions(HGrid g) {

        // Ids are mapped to handles as in the constructor. A row that fails to resolve is skipped,
        // and the remaining rows are still processed.
        Iterator gridIt = g.iterator();
        String stationName = Sys.getStation().getStationName();

        while (gridIt.hasNext()) {

            try {
                HRow row = (HRow) gridIt.next();
                HRef id = row.getRef("id");
                String handleStr = id.toString().replaceFirst(stationName + "-", "");
                BOrd ord = BOrd.make("station:|h:" + handleStr);
                BComponent c = (BComponent) ord.get();

                watchList.remove(c);

                subscriber.unsubscribe(c);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void run() {

        try {
            // This rebuilds the subscriber and subscribes the whole watch list before the loop
            // starts.
            updateAllSubscriptions();
            while (alive) {
                // Any other exception in one pass is swallowed, so a single failure does not end
                // the watch; an interrupt ends it.
                try {
                    // Each pass sleeps 10 ms and renews every lease, so leases are renewed far
                    // more often than they expire.
                    Thread.sleep(10);

                    // update leases on all the lazySubscribe components 
                    // on a regular basis.
                    updateAllLeases();

                    // Example: with a lease of 60000 ms, a gap of 60001 ms since the last poll
                    // ends the watch.
                    BRelTime delta = getLastPoll().delta(BAbsTime.now());

                    // time to kill this watch
                    if (delta.getMillis() > getLeaseTime().getMillis()) {
                        alive = false;
                    }

                    setSubscriptions(watchList.size());
                } catch (InterruptedException e) {
                    alive = false;
                } catch (Exception e) {
                }
            }
        } finally {
            // This runs however the loop exits. Nulling the fields means the instance cannot be
            // run again, and the last step needs a BHaystackWatches ancestor.
            subscriber.unsubscribeAll();
            watchList.clear();
            changeList.clear();
            subscriber = null;
            watchList = null;
            changeList = null;
            this.getWatches().remove(this);
        }
    }

    private void addSubscription(BComponent c) {

        // This keeps the watch list free of duplicates and avoids subscribing the same component
        // twice.
        if (!watchList.contains(c)) {
            watchList.add(c);
        }
        // Set the lease time and start the lease.
        if (!subscriber.isSubscribed(c)) {
            subscriber.subscribe(c);
        }

        // The component's lease is restarted with the watch's lease time on every call, even when
        // it was already subscribed.
        long leaseTimeMillis = getLeaseTime().getMillis();
        // every time the subscription is cranked, reset the lease on
        // the LazySubscription.
        c.lease(0, leaseTimeMillis);

    }

    /**
     * The old subscriber is dropped and a fresh one created. Anything set on the old one, such as
     * its event mask, must be set again afterwards.
     */
    private void clearAllSubscriptions() {
        subscriber.unsubscribeAll();
        subscriber = new MySubscriber();
        setSubscriptions(0);
    }

    /**
     * A component no longer in the watch list is unsubscribed rather than leased.
     */
    private void updateLease(BComponent c) {

        if (!watchList.contains(c)) {

            if (subscriber.isSubscribed(c)) {
                subscriber.unsubscribe(c);
            }
            return;
        }

        // Set the lease time and start the lease.
        long leaseTimeMillis = getLeaseTime().getMillis();

        // every time the subscription is cranked, reset the lease on
        // the LazySubscription.
        subscriber.subscribe(c);
        c.lease(0, leaseTimeMillis);
    }

    /**
     * A component no longer in the watch list is unsubscribed rather than leased.
     */
    private void updateSubscription(BComponent c) {

        if (!watchList.contains(c)) {

            if (subscriber.isSubscribed(c)) {
                subscriber.unsubscribe(c);
            }
            return;
        }

        // Set the lease time and start the lease.
        long leaseTimeMillis = getLeaseTime().getMillis();

        // every time the subscription is cranked, reset the lease on
        // the LazySubscription.
        subscriber.subscribe(c);
        c.lease(0, leaseTimeMillis);

    }

    private void updateAllSubscriptions() {

        clearAllSubscriptions();
        // The mask must be set after clearAllSubscriptions, because that call replaces the
        // subscriber. The mask takes in PROPERTY_CHANGED, which the subscriber records.
        subscriber.setMask(BComponentEventMask.make(8192 | (1 << BComponentEvent.PROPERTY_CHANGED)));

        long leaseTimeMillis = getLeaseTime().getMillis();

        // A component that fails to subscribe or lease is logged and skipped; the rest are still
        // processed.
        Iterator<BComponent> it = watchList.iterator();
        while (it.hasNext()) {
            try {
                BComponent comp = it.next();
                subscriber.subscribe(comp);
                comp.lease(0, leaseTimeMillis);
            } catch (Exception e) {
                this.getLogger().warning(e.getClass().getSimpleName() + ":" + e.getMessage());
            }
        }

        setSubscriptions(watchList.size());
    }

    private void updateAllLeases() {

        // Set the lease time and start the lease.
        long leaseTimeMillis = getLeaseTime().getMillis();

        // This only renews leases; it does not subscribe components that were added after
        // updateAllSubscriptions.
        Iterator<BComponent> it = watchList.iterator();
        while (it.hasNext()) {

            BComponent comp = it.next();

            // every time the subscription is cranked, reset the lease on
            // the component.
            comp.lease(0, leaseTimeMillis);
        }
    }

    /**
     * Subscriber that records component changes in the change lists
     */
    private class MySubscriber extends Subscriber {

        public MySubscriber() {
            super();
        }

        @Override
        public void event(BComponentEvent e) {

            BComponent c = e.getSourceComponent();

            // only events with id 0 or 13 are recorded
            if ((e.getId() == BComponentEvent.PROPERTY_CHANGED) || (e.getId() == 13)) {
                try {

                    // Tags are encoded for alarm watches too, but that dict is discarded;
                    // pollAlarmWatches encodes them again at poll time.
                    HDictBuilder b = new HDictBuilder();
                    BHaystackTagUtil.encodeTags(b, c, false, null, null);

                    // special case for alarm watches
                    if (c instanceof BHaystackAlarmWatch) {
                        synchronized (alarmWatchChangeList) {
                            // Alarm watches are keyed by slot path, so repeated events for one
                            // alarm watch give a single entry.
                            alarmWatchChangeList.put(c.getSlotPath().toString(),
                                    (BHaystackAlarmWatch) c);
                        }

                    } else {

                        HDict dict = b.toDict();
                        synchronized (changeList) {
                            // A later event for the same component replaces its dict but keeps its
                            // place in the order.
                            changeList.put(c, dict);
                        }
                    }
                } catch (Exception x) {
                    x.printStackTrace();
                }

            }
        }
    }
    private MySubscriber subscriber = new MySubscriber();
    /**
     * Copied on each change, so the watch thread can iterate it while requests add or remove.
     */
    private List<BComponent> watchList = new CopyOnWriteArrayList<>();
    /**
     * This is guarded by its own monitor in both the subscriber and pollChanges.
     */
    private LinkedHashMap<BComponent, HDict> changeList = new LinkedHashMap<>();
    /**
     * This is guarded by its own monitor in both the subscriber and pollAlarmWatches.
     */
    private LinkedHashMap<String, BHaystackAlarmWatch> alarmWatchChangeList = new LinkedHashMap<>();
    /**
     * This is set false by doStopWatch, by lease expiry or by an interrupt, and it ends the run
     * loop.
     */
    private volatile boolean alive = true;
    private Object syncObj = new Object();
    private BHaystackWatches watches;
    private HGrid errGrid;
    private Logger log;

}
