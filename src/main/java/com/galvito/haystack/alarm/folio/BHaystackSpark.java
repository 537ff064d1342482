/*
 * A read-only data holder for one spark found by the router's poll. It carries the spark text, the
 * source ord and rule details copied from its rule, start and end times, target and rule
 * references as text, and extra tag metadata as facets. The router creates these in memory and
 * fills them through the setters. It merges sparks that continue one another by moving the end
 * time, then reads each getter to build one alarm record.
 */
package com.galvito.haystack.alarm.folio;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHaystackSpark extends BComponent {

    /**
     * Full display text of the spark column; the router also derives targetDis from the part of
     * this text after the first colon.
     */
    @SuppressWarnings("java:S2386")
    public static final Property display = newProperty(Flags.READONLY, "", null);

    public String getDisplay() {
        return getString(display);
    }

    public void setDisplay(String v) {
        setString(display, v, null);
    }

    /**
     * Nav ord of the rule that produced the spark; it becomes the source of the alarm record.
     */
    @SuppressWarnings("java:S2386")
    public static final Property source = newProperty(Flags.READONLY, BOrd.make(""), null);

    public BOrd getSource() {
        return (BOrd) get(source);
    }

    public void setSource(BOrd v) {
        set(source, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Property help = newProperty(Flags.READONLY, "", null);

    public String getHelp() {
        return getString(help);
    }

    public void setHelp(String v) {
        setString(help, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Property ruleCost = newProperty(Flags.READONLY, "", null);

    public String getRuleCost() {
        return getString(ruleCost);
    }

    public void setRuleCost(String v) {
        setString(ruleCost, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Property ruleFunc = newProperty(Flags.READONLY, "", null);

    public String getRuleFunc() {
        return getString(ruleFunc);
    }

    public void setRuleFunc(String v) {
        setString(ruleFunc, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Property ruleOn = newProperty(Flags.READONLY, "", null);

    public String getRuleOn() {
        return getString(ruleOn);
    }

    public void setRuleOn(String v) {
        setString(ruleOn, v, null);
    }

    /**
     * Taken from the row timestamp; a later spark whose start equals this spark's end counts as
     * its continuation.
     */
    @SuppressWarnings("java:S2386")
    public static final Property start = newProperty(Flags.READONLY, BAbsTime.NULL, null);

    public BAbsTime getStart() {
        return (BAbsTime) get(start);
    }

    public void setStart(BAbsTime v) {
        set(start, v, null);
    }

    /**
     * Start plus the cell's duration; merging moves an earlier spark's end forward, and routing
     * uses it as the normal time.
     */
    @SuppressWarnings("java:S2386")
    public static final Property end = newProperty(Flags.READONLY, BAbsTime.NULL, null);

    public BAbsTime getEnd() {
        return (BAbsTime) get(end);
    }

    public void setEnd(BAbsTime v) {
        set(end, v, null);
    }

    /**
     * Stored as the text of the Haystack ref; merging compares it and ruleRef as strings.
     */
    @SuppressWarnings("java:S2386")
    public static final Property targetRef = newProperty(Flags.READONLY, "", null);

    public String getTargetRef() {
        return getString(targetRef);
    }

    public void setTargetRef(String v) {
        setString(targetRef, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Property targetDis = newProperty(Flags.READONLY, "", null);

    public String getTargetDis() {
        return getString(targetDis);
    }

    public void setTargetDis(String v) {
        setString(targetDis, v, null);
    }

    @SuppressWarnings("java:S2386")
    public static final Property ruleRef = newProperty(Flags.READONLY, "", null);

    public String getRuleRef() {
        return getString(ruleRef);
    }

    public void setRuleRef(String v) {
        setString(ruleRef, v, null);
    }

    /*-
     defaultValue=BFacets.DEFAULT
     */
    @SuppressWarnings("java:S2386")
    public static final Property meta = newProperty(Flags.READONLY, BFacets.DEFAULT, null);

    /**
     * Stays BFacets.DEFAULT unless the metadata grid has a row for the target; routing adds it to
     * alarm data only when it differs from DEFAULT.
     */
    public BFacets getMeta() {
        return (BFacets) get(meta);
    }

    public void setMeta(BFacets v) {
        set(meta, v, null);
    }

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHaystackSpark.class);

    public BHaystackSpark() {
    }

    /*-
     Override getIcon
     */
    @Override
    public BIcon getIcon() {
        return icon;
    }

    /**
     * Loaded once for the class; the router uses the same icon path.
     */
    private static BIcon icon = BIcon.make("module://csi3haystack/rsc/icons/spark.png");

}
