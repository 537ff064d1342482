/*
 * Holds the router's run-time status: a polling flag, counts of sparks and alarms from the latest
 * poll, and how long polling and alarm generation took. It also records the last success and
 * failure times along with a failure message. The router reads the polling flag before queuing a
 * poll, and each performPoll overwrites the counters and timings. pollSuccess and pollFail let
 * callers stamp a poll's outcome in one call.
 */
package com.galvito.haystack.alarm.folio;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/*Health*/
public class BHaystackSparkAlarmRouterHealth extends BComponent {


    /*-
     defaultValue=false
     flags=readonly|transient
     */
    @SuppressWarnings("java:S2386")
    public static final Property polling = newProperty(Flags.READONLY | Flags.TRANSIENT, false, null);

    /**
     * Transient and read-only, so it is not saved with the station and starts false; doPoll queues
     * nothing while it is true.
     */
    public boolean getPolling() {
        return getBoolean(polling);
    }

    public void setPolling(boolean v) {
        setBoolean(polling, v, null);
    }



    /*-
     defaultValue=0
     */
    @SuppressWarnings("java:S2386")
    public static final Property sparksReceived = newProperty(Flags.READONLY, 0, null);

    /**
     * Every spark built during the last poll, counted before merging.
     */
    public int getSparksReceived() {
        return getInt(sparksReceived);
    }

    public void setSparksReceived(int v) {
        setInt(sparksReceived, v, null);
    }



    /*-
     defaultValue=0
     */
    @SuppressWarnings("java:S2386")
    public static final Property uniqueSparks = newProperty(Flags.READONLY, 0, null);

    /**
     * Sparks left after continuations were merged; each received spark is either appended or
     * merged, so this never exceeds sparksReceived.
     */
    public int getUniqueSparks() {
        return getInt(uniqueSparks);
    }

    public void setUniqueSparks(int v) {
        setInt(uniqueSparks, v, null);
    }



    /*-
     defaultValue=0
     */
    @SuppressWarnings("java:S2386")
    public static final Property alarmsAdded = newProperty(Flags.READONLY, 0, null);

    /**
     * Records for which routeAlarm returned true in the last poll. alarmsUpdated counts the rest,
     * so when routing finishes the two sum to uniqueSparks.
     */
    public int getAlarmsAdded() {
        return getInt(alarmsAdded);
    }

    public void setAlarmsAdded(int v) {
        setInt(alarmsAdded, v, null);
    }



    /*-
     defaultValue=0
     */
    @SuppressWarnings("java:S2386")
    public static final Property alarmsUpdated = newProperty(Flags.READONLY, 0, null);

    public int getAlarmsUpdated() {
        return getInt(alarmsUpdated);
    }

    public void setAlarmsUpdated(int v) {
        setInt(alarmsUpdated, v, null);
    }



    /*-
     defaultValue=BRelTime.make(0)
     */
    @SuppressWarnings("java:S2386")
    public static final Property sparksPollTime = newProperty(Flags.READONLY,
        BRelTime.make(0L), BFacets.make("showMilliseconds", true));

    /**
     * Shown with milliseconds; measured from the poll start to the end of spark building,
     * excluding alarm routing.
     */
    public BRelTime getSparksPollTime() {
        return (BRelTime) get(sparksPollTime);
    }

    public void setSparksPollTime(BRelTime v) {
        set(sparksPollTime, v, null);
    }



    /*-
     defaultValue=BRelTime.make(0)
     */
    @SuppressWarnings("java:S2386")
    public static final Property alarmGenerationTime = newProperty(Flags.READONLY,
        BRelTime.make(0L), BFacets.make("showMilliseconds", true));

    public BRelTime getAlarmGenerationTime() {
        return (BRelTime) get(alarmGenerationTime);
    }

    public void setAlarmGenerationTime(BRelTime v) {
        set(alarmGenerationTime, v, null);
    }



    /*-
     defaultValue=BAbsTime.NULL
     */
    @SuppressWarnings("java:S2386")
    public static final Property lastPollSuccess = newProperty(Flags.READONLY,
        BAbsTime.NULL, BFacets.make("showMilliseconds", true));

    /**
     * Only pollSuccess and pollFail set these two times and the failure cause.
     */
    public BAbsTime getLastPollSuccess() {
        return (BAbsTime) get(lastPollSuccess);
    }

    public void setLastPollSuccess(BAbsTime v) {
        set(lastPollSuccess, v, null);
    }



    /*-
     defaultValue=BAbsTime.NULL
     */
    @SuppressWarnings("java:S2386")
    public static final Property lastPollFailure = newProperty(Flags.READONLY,
        BAbsTime.NULL, BFacets.make("showMilliseconds", true));

    public BAbsTime getLastPollFailure() {
        return (BAbsTime) get(lastPollFailure);
    }

    public void setLastPollFailure(BAbsTime v) {
        set(lastPollFailure, v, null);
    }



    /*-
     defaultValue=""
     */
    @SuppressWarnings("java:S2386")
    public static final Property lastFailureCause = newProperty(Flags.READONLY, "", null);

    /**
     * Holds the exception's message, or the literal "NullPointerException" when the message is
     * null, whatever the exception's actual type.
     */
    public String getLastFailureCause() {
        return getString(lastFailureCause);
    }

    public void setLastFailureCause(String v) {
        setString(lastFailureCause, v, null);
    }


    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHaystackSparkAlarmRouterHealth.class);

    /**
     * Lets this component sit only under a spark alarm router.
     */
    public boolean isParentLegal(BComponent parent) {
        return (parent instanceof BHaystackSparkAlarmRouter);
    }

    public void pollFail(Exception e) {
        setLastPollFailure(BAbsTime.now());
        
        String msg = e.getMessage();
        
        if (msg == null) {
            msg = "NullPointerException";
        }
        
        setLastFailureCause(msg);
    }

    public void pollSuccess() {
        setLastPollSuccess(BAbsTime.now());
    }


    /*-
     Override getIcon
     */
    @Override
    public BIcon getIcon() {
        return icon;
    }

    private static BIcon icon = BIcon.make("module://icons/x16/monitor.png");

}
