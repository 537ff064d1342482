/*
 * Queues alarm records routed to it in memory, keyed by alarm UUID. Each alarm is held twice, as a
 * copied record and as a Haystack HDict encoding, and alarmsInQueue mirrors the count. Callers
 * take snapshots with getAlarms or getEncodedAlarms and may drain the queue in the same step.
 * Every change to the two maps and the counter happens under one lock on watchEncodedList. The
 * component may only be placed under a BHaystackLocalDevice.
 */
package com.galvito.haystack.alarm;

import com.galvito.haystack.server.BHaystackLocalDevice;
import com.galvito.haystack.util.BHaystackTagUtil;

import java.util.HashMap;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

import org.projecthaystack.HDict;

public class BHaystackAlarmWatch extends BComponent {
        /*+ ------------------------------------------------------------ BEGIN COGEN -----------------------------------------------------------+*/
        /*@formatter:off*/
        // <editor-fold defaultstate="collapsed" desc=" Property: alarmsInQueue ">

        public int getAlarmsInQueue() {
                return getInt(alarmsInQueue);
        }

        public void setAlarmsInQueue(int v) {
                setInt(alarmsInQueue, v, null);
        }

        /**
         * Transient, so the count is not saved. The maps are plain fields and are not saved
         * either, so the queue starts empty after a restart.
         */
        public static final Property alarmsInQueue = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: lastAlarmReceived ">

        public BAbsTime getLastAlarmReceived() {
                return (BAbsTime) get(lastAlarmReceived);
        }

        public void setLastAlarmReceived(BAbsTime v) {
                set(lastAlarmReceived, v, null);
        }

        /**
         * Stamped when doRouteAlarm begins, before the alarm is queued.
         */
        public static final Property lastAlarmReceived = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showMilliseconds", true));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: lastRouteSuccess ">

        public BAbsTime getLastRouteSuccess() {
                return (BAbsTime) get(lastRouteSuccess);
        }

        public void setLastRouteSuccess(BAbsTime v) {
                set(lastRouteSuccess, v, null);
        }

        public static final Property lastRouteSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showMilliseconds", true));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: lastRouteFailure ">

        public BAbsTime getLastRouteFailure() {
                return (BAbsTime) get(lastRouteFailure);
        }

        public void setLastRouteFailure(BAbsTime v) {
                set(lastRouteFailure, v, null);
        }

        public static final Property lastRouteFailure = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showMilliseconds", true));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Property: lastFailureCause ">

        public String getLastFailureCause() {
                return getString(lastFailureCause);
        }

        public void setLastFailureCause(String v) {
                setString(lastFailureCause, v, null);
        }

        public static final Property lastFailureCause = newProperty(Flags.READONLY, "", null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: clear ">

        public void clear() {
                invoke(clear, null, null);
        }

        public static final Action clear = newAction(Flags.HIDDEN, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: resetStatistics ">

        public void resetStatistics() {
                invoke(resetStatistics, null, null);
        }

        public static final Action resetStatistics = newAction(0, null);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" Action: routeAlarm ">

        public void routeAlarm(BAlarmRecord arg) {
                invoke(routeAlarm, arg, null);
        }

        /**
         * Takes the BAlarmRecord to queue as its argument.
         */
        public static final Action routeAlarm = newAction(8, new BAlarmRecord(), null);
        // </editor-fold>

        // TYPE
        // <editor-fold defaultstate="collapsed" desc=" Type ">

        @Override
        public Type getType() {
                return TYPE;
        }

        public static final Type TYPE = Sys.loadType(BHaystackAlarmWatch.class);
        // </editor-fold>

        /*@formatter:on*/
        /*+ ------------------------------------------------------------ END COGEN -------------------------------------------------------------+*/

        public void doClear() {
                synchronized (watchEncodedList) {
                        // Empties both maps. alarmsInQueue is reset inside the same lock so it
                        // matches them.
                        watchList.clear();
                        watchEncodedList.clear();
                        setAlarmsInQueue(0);
                }
        }

        /**
         * Resets only the timestamps and the failure cause; queued alarms and alarmsInQueue are
         * left alone.
         */
        public void doResetStatistics() {
                synchronized (watchEncodedList) {
                        setLastAlarmReceived(BAbsTime.NULL);
                        setLastRouteSuccess(BAbsTime.NULL);
                        setLastRouteFailure(BAbsTime.NULL);
                        setLastFailureCause("");
                }
        }

        public void doRouteAlarm(BAlarmRecord rec) {
                // Set outside the lock, so it may show a time slightly ahead of the alarm
                // appearing in the queue.
                setLastAlarmReceived(BAbsTime.now());
                // An exact copy is stored, so later changes to the caller's record do not alter
                // the queued one.
                BAlarmRecord alarmCopy = (BAlarmRecord) rec.newCopy(true);
                // Encoding runs before the lock is taken, so the lock covers only the map updates.
                HDict encoded = BHaystackTagUtil.encodeAlarm(alarmCopy);
                synchronized (watchEncodedList) {
                        // A repeated UUID replaces the earlier entry. Routing alarm A twice and
                        // then B leaves alarmsInQueue at 2.
                        watchList.put(alarmCopy.getUuid(), alarmCopy);
                        watchEncodedList.put(alarmCopy.getUuid(), encoded);
                        setAlarmsInQueue(watchEncodedList.size());
                }
        }

        @Override
        public boolean isParentLegal(BComponent parent) {
                return parent instanceof BHaystackLocalDevice;
        }

        public BAlarmRecord[] getAlarms(boolean clear) {
                BAlarmRecord[] alarms;
                synchronized (watchEncodedList) {
                        // A snapshot is copied under the lock. With clear set, read and clear
                        // happen as one step, for both maps.
                        alarms = watchList.values().toArray(new BAlarmRecord[0]);
                        // Returned arrays follow HashMap order, not arrival order.
                        if (clear) {
                                watchList.clear();
                                watchEncodedList.clear();
                                setAlarmsInQueue(0);
                        }
                }
                return alarms;
        }

        public HDict[] getEncodedAlarms(boolean clear) {
                HDict[] alarms;
                synchronized (watchEncodedList) {
                        alarms = watchEncodedList.values().toArray(new HDict[0]);
                        // Clears both maps, so a drain through the encoded form also empties the
                        // record form.
                        if (clear) {
                                watchList.clear();
                                watchEncodedList.clear();
                                setAlarmsInQueue(0);
                        }
                }
                return alarms;
        }

        public BHaystackLocalDevice getLocalDevice() {
                // Caches the nearest BHaystackLocalDevice ancestor. While none is found it returns
                // null and searches again on the next call.
                if (device == null)
                        for (BComplex c = getParent(); c != null; c = c.getParent())
                                if (c instanceof BHaystackLocalDevice) {
                                        device = (BHaystackLocalDevice) c;
                                        break;
                                }
                return device;
        }

        /**
         * Both maps hold the same queued alarms, as records and encoded, and are locked on
         * watchEncodedList. That lock also covers updates to alarmsInQueue.
         */
        private HashMap<BUuid, BAlarmRecord> watchList = new HashMap<BUuid, BAlarmRecord>();
        /**
         * Also serves as the lock object for both maps and the counter, so it must not be
         * reassigned.
         */
        private HashMap<BUuid, HDict> watchEncodedList = new HashMap<BUuid, HDict>();
        private BHaystackLocalDevice device;

        @Override
        public BIcon getIcon() {
                return icon;
        }

        private static BIcon icon = BIcon.make("module://icons/x16/alarm/alarmRecipient.png");

}
