/*
 * Serves a hisRead request: it reads a Zinc grid from the request, takes the id and range from its
 * first row, and finds the station component that the id names. It turns the range into start and
 * end times and asks BHistoryUtil for the history records, using this component's history options
 * and, when enabled, a fixed time zone. The result is a grid of timestamped items, whose meta
 * holds the id and, when records were found, the first and last timestamps. Any failure along this
 * path is returned as an error grid.
 */
package com.galvito.haystack.device.ops;

import com.galvito.haystack.history.BHistoryFilterOptions;
import com.galvito.haystack.history.BHistoryUtil;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDateTime;
import org.projecthaystack.HDateTimeRange;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.io.HZincReader;

public class BHaystackHisReadOp extends BHaystackDeviceOp {

    //region Property "historyOptions"

    /**
     * Slot for the {@code historyOptions} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#getHistoryOptions
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#setHistoryOptions
     */
    public static final Property historyOptions = newProperty(0, new BHistoryFilterOptions (), null);

    /**
     * Get the {@code historyOptions} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#historyOptions
     */
    public BHistoryFilterOptions getHistoryOptions() {
        return (BHistoryFilterOptions) get(historyOptions);
    }

    /**
     * Set the {@code historyOptions} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#historyOptions
     */
    public void setHistoryOptions(BHistoryFilterOptions v) {
        set(historyOptions, v, null);
    }

    //endregion

    //region Property "overrideTimeZone"

    /**
     * Slot for the {@code overrideTimeZone} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#getOverrideTimeZone
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#setOverrideTimeZone
     */
    public static final Property overrideTimeZone = newProperty(0, false, null);

    /**
     * Get the {@code overrideTimeZone} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#overrideTimeZone
     */
    public boolean getOverrideTimeZone() {
        return getBoolean(overrideTimeZone);
    }

    /**
     * Set the {@code overrideTimeZone} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#overrideTimeZone
     */
    public void setOverrideTimeZone(boolean v) {
        setBoolean(overrideTimeZone, v, null);
    }

    //endregion

    //region Property "timeZone"

    /**
     * Slot for the {@code timeZone} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#getTimeZone
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#setTimeZone
     */
    public static final Property timeZone = newProperty(0, BTimeZone.DEFAULT, null);

    /**
     * Get the {@code timeZone} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#timeZone
     */
    public BTimeZone getTimeZone() {
        return (BTimeZone) get(timeZone);
    }

    /**
     * Set the {@code timeZone} property.
     * @see com.galvito.haystack.device.ops.BHaystackHisReadOp#timeZone
     */
    public void setTimeZone(BTimeZone v) {
        set(timeZone, v, null);
    }

    //endregion

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackHisReadOp.class);

    //endregion

    //region Constructor
    public BHaystackHisReadOp() {
        super();
        this.setOp(  "hisRead" );
        this.setSummary("Read time series data");
    }
    //endregion

    //region Methods

    @Override
    public HGrid op(WebOp op) {

        try {
            // The request user is the Context for resolving the ord. A bad body, an empty grid, an
            // unknown handle or a failed cast all end up in the catch and come back as an error
            // grid, so BHaystackDeviceOps.asyncOp still gets a grid to write.
            return hisRead(op.getRequest(), op.getUser());
        } catch (Exception e) {
            return HGridBuilder.errToGrid(e);
        }
    }

    private HGrid hisRead(HttpServletRequest request, Context cx) throws Exception {
        String content = getContent(request);
        HGrid grid = new HZincReader(content).readGrid();

        // Only the first row is read, so any extra rows in the request are ignored.
        HRow row = grid.row(0);
        HRef id = row.getRef("id");
        String stationName = Sys.getStation().getStationName();
        // The station name and a dash are stripped from the front of the ref text to get a
        // component handle. For example, on station demo the ref text demo-1a2b gives the handle
        // 1a2b and the ord station:|h:1a2b. If the prefix is absent, the whole text is used as the
        // handle.
        String handleStr = id.toString().replaceFirst(stationName + "-", "");
        BOrd  ord = BOrd.make("station:|h:" + handleStr);

        // The cast fails if the ord resolves to something other than a BComponent.
        BComponent c = (BComponent) ord.get(this, cx);

        // The range text is read in the time zone of the current time. The parsed ends are then
        // turned into epoch millis for BAbsTime, so that zone only decides where date-based ranges
        // begin and end.
        HDateTimeRange tr = HDateTimeRange.make(row.getStr("range"), HDateTime.now().tz);
        BAbsTime start = BAbsTime.make(tr.start.millis());
        BAbsTime end = BAbsTime.make(tr.end.millis());
        HDictBuilder meta = new HDictBuilder();
        meta.add("id", id);

        boolean merge = getHistoryOptions().getMerge();
        // Merging is wanted only when it is licensed. Otherwise the read goes on without merging
        // and logs a warning, instead of failing the request.
        if(merge && !isLicensed()){
            getLogger().warning("History merging enabled but driver is not licensed. Merging will be ignored.");
            merge = false;
        }

        // The configured time zone is passed only when overrideTimeZone is set; otherwise null is
        // passed.
        HHisItem[] hisItems = historyUtil.getHistoryRecordsForHaystack(c, start, end, merge,
                getHistoryOptions().getPrimaryHistory(),
                getHistoryOptions().getAlgorithm(),
                getHistoryOptions().getIncludeDeleted(),
                getOverrideTimeZone() ? getTimeZone().getJavaTimeZone() : null,
                getHistoryOptions().getTimeRangeFilter());

        // hisStart and hisEnd are the timestamps of the first and last returned items, so they
        // follow whatever order BHistoryUtil returns. With no items, the meta holds only the id
        // and the grid has no rows.
        if(hisItems.length > 0){
            meta.add("hisStart", hisItems[0].ts);
            meta.add("hisEnd",  hisItems[hisItems.length-1].ts);
        }

        return HGridBuilder.dictsToGrid(meta.toDict(), hisItems);
    }

    private BHistoryUtil historyUtil = new BHistoryUtil();

    //endregion
}
