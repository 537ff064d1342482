/*
 * Answers the formats operation with a grid that has one row for each of four mime types. Each row
 * marks whether that type can be received and sent. The list is fixed in code and does not come
 * from any setting. The same four types are the Accept values that BHaystackDeviceOps.getContent
 * uses to pick the response encoding, with zinc as its fallback.
 */
package com.galvito.haystack.device.ops;

import java.util.LinkedList;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HMarker;

public class BHaystackFormatsOp extends BHaystackDeviceOp {

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackFormatsOp.class);

    //endregion

    //region Constructor
    public BHaystackFormatsOp() {
        super();
        this.setOp(  "formats" );
        this.setSummary("Grid data formats supported by this server");
    }
    //endregion

    //region Methods

    @Override
    public HGrid op(WebOp op) {
        getDeviceOps().getLogger().fine("Haystack Formats invoked");
        // dictsToGrid takes its columns from the tags of the dicts, so the grid gets the columns
        // mime, receive and send.
        HGrid grid = HGridBuilder.dictsToGrid(formats());
        getDeviceOps().getLogger().fine("Haystack Formsts complete");
        return grid;
    }

    private HDict[] formats() {
        LinkedList<HDict> formatList  = new LinkedList<>();
        // The two flags are receive and then send; application/json and text/csv are sent but not
        // marked as received.
        formatList.add( makeFormatDict( "text/zinc", true,true));
        formatList.add( makeFormatDict( "application/json", false,true));
        formatList.add( makeFormatDict( "text/csv", false,true));
        formatList.add( makeFormatDict( "text/plain", true,true));
        return formatList.toArray(new HDict[0]);
    }

    private HDict makeFormatDict(String mime, boolean receive, boolean write) {
        // A null or blank mime gives a null dict, but none of the four fixed calls above passes
        // one.
        if (mime == null) return null;
        if (mime.trim().isEmpty()) return null;
        HDictBuilder db = new HDictBuilder();
        db.add( "mime", mime);
        // A false flag still adds the tag, with an empty string in place of the marker, so every
        // row has the same tags.
        if (receive) db.add( "receive", HMarker.VAL);
        else db.add("receive", "");
        if (write) db.add("send", HMarker.VAL);
        else db.add("send", "");
        return db.toDict();
    }

    //endregion
}
