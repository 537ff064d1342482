/*
 * Stores alarm records in the station's alarm database and then routes them through the alarm
 * service. A record missing targetRef or ruleRef in its alarm data is appended as new. When both
 * are present, stored records with exactly the same timestamp are searched for matching refs, and
 * a match is updated in place with its stored UUID and acknowledgement kept. The database and the
 * service are looked up lazily and cached in static fields shared by every instance.
 */
package com.galvito.haystack.alarm;

import com.galvito.haystack.BHaystackDevice;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHaystackAlarms extends BComponent {
        /*+ ------------------------------------------------------------ BEGIN COGEN -----------------------------------------------------------+*/
        /*@formatter:off*/

        // TYPE
        // <editor-fold defaultstate="collapsed" desc=" Type ">

        @Override
        public Type getType() {
                return TYPE;
        }

        public static final Type TYPE = Sys.loadType(BHaystackAlarms.class);
        // </editor-fold>

        /*@formatter:on*/
        /*+ ------------------------------------------------------------ END COGEN -------------------------------------------------------------+*/

        public BHaystackDevice getHaystackDevice() {

                // The search starts at this component itself, and the first BHaystackDevice found
                // is cached.
                if (device == null) {
                        for (BComplex cur = this; cur != null; cur = cur.getParent()) {
                                if (cur instanceof BHaystackDevice) {
                                        device = (BHaystackDevice) cur;
                                        break;
                                }
                        }
                }

                return device;
        }

        public boolean routeAlarm(BAlarmRecord record) throws Exception {
                // A missing key reads as the default, so an absent ref and an empty one are
                // treated the same.
                String targetRef = record.getAlarmData().gets("targetRef", "");
                String ruleRef = record.getAlarmData().gets("ruleRef", "");
                AlarmDbConnection conn = getAlarmDatabase().getDbConnection(null);
                /*
                 * See if this is a new alarm or an alarm update.
                 */
                boolean added = true;
                // The finally block closes the connection even when append or update throws. In
                // that case the exception propagates and the alarm is not routed to the service.
                try {
                        if (targetRef.equals("") || ruleRef.equals("")) {
                                // If targetRef or ruleRef was not found, then this must
                                // be a new Alarm.
                                conn.append(record);
                        } else {
                                // With both targetRef and ruleRef present, look for an
                                // existing alarm at the same timestamp to update.
                                try (Cursor<BAlarmRecord> cur = conn.timeQuery(record.getTimestamp(), record.getTimestamp())) {
                                        while (cur.next()) {
                                                BAlarmRecord rec = cur.get();
                                                String existingTargetRef = rec.getAlarmData().gets("targetRef", "");
                                                String existingRuleRef = rec.getAlarmData().gets("ruleRef", "");
                                                if (targetRef.equals(existingTargetRef) && ruleRef.equals(existingRuleRef)) {
                                                        // Taking the stored UUID makes update replace the
                                                        // stored record instead of creating a second one.
                                                        record.setUuid(rec.getUuid());

                                                        // Keep the existing ack state.
                                                        record.setAckState(rec.getAckState());
                                                        record.setAckTime(rec.getAckTime());
                                                        record.setUser(rec.getUser());

                                                        conn.update(record);
                                                        // Only the first match is updated, and the method
                                                        // then returns false to signal an update rather than
                                                        // an addition.
                                                        added = false;
                                                        break;
                                                }
                                        }
                                }
                        }
                } finally {
                        conn.close();
                }
                // Runs after the connection is closed, for appended and updated records alike.
                getAlarmService().routeAlarm(record);
                return added;
        }

        private BAlarmDatabase getAlarmDatabase() {
                if (adb == null) {
                        BAlarmService service = (BAlarmService) Sys.getService(BAlarmService.TYPE);
                        // Cached statically on first use, so every instance keeps using the
                        // database found then.
                        adb = service.getAlarmDb();
                }
                return adb;
        }

        private BAlarmService getAlarmService() {
                if (service == null) {
                        service = (BAlarmService) Sys.getService(BAlarmService.TYPE);
                }
                return service;
        }

        private BHaystackDevice device;
        /**
         * Static caches are shared by every instance and are never cleared.
         */
        private static BAlarmDatabase adb;
        private static BAlarmService service;

        @Override
        public BIcon getIcon() {
                return icon;
        }

        private static BIcon icon = BIcon.make("module://icons/x16/alarm.png");
}
