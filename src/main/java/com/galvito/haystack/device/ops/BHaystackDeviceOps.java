package com.galvito.haystack.device.ops;

import com.galvito.haystack.server.BHaystackLocalDevice;
import com.galvito.haystack.util.BHaystackThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.io.HCsvWriter;
import org.projecthaystack.io.HJsonWriter;
import org.projecthaystack.io.HZincWriter;

/**
 * Haystack Ops component.
 */
public class BHaystackDeviceOps extends BComponent {

    //region Property "about"

    /**
     * Slot for the {@code about} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getAbout
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setAbout
     */
    public static final Property about = newProperty(0, new BHaystackAboutOp(), null);

    /**
     * Get the {@code about} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#about
     */
    public BHaystackAboutOp getAbout() {
        return (BHaystackAboutOp) get(about);
    }

    /**
     * Set the {@code about} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#about
     */
    public void setAbout(BHaystackAboutOp v) {
        set(about, v, null);
    }

    //endregion

    //region Property "ops"

    /**
     * Slot for the {@code ops} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getOps
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setOps
     */
    public static final Property ops = newProperty(0, new BHaystackOpsOp(), null);

    /**
     * Get the {@code ops} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#ops
     */
    public BHaystackOpsOp getOps() {
        return (BHaystackOpsOp) get(ops);
    }

    /**
     * Set the {@code ops} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#ops
     */
    public void setOps(BHaystackOpsOp v) {
        set(ops, v, null);
    }

    //endregion

    //region Property "formats"

    /**
     * Slot for the {@code formats} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getFormats
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setFormats
     */
    public static final Property formats = newProperty(0, new BHaystackFormatsOp(), null);

    /**
     * Get the {@code formats} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#formats
     */
    public BHaystackFormatsOp getFormats() {
        return (BHaystackFormatsOp) get(formats);
    }

    /**
     * Set the {@code formats} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#formats
     */
    public void setFormats(BHaystackFormatsOp v) {
        set(formats, v, null);
    }

    //endregion

    //region Property "read"

    /**
     * Slot for the {@code read} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getRead
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setRead
     */
    public static final Property read = newProperty(0, new BHaystackReadOp(), null);

    /**
     * Get the {@code read} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#read
     */
    public BHaystackReadOp getRead() {
        return (BHaystackReadOp) get(read);
    }

    /**
     * Set the {@code read} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#read
     */
    public void setRead(BHaystackReadOp v) {
        set(read, v, null);
    }

    //endregion

    //region Property "nav"

    /**
     * Slot for the {@code nav} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getNav
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setNav
     */
    public static final Property nav = newProperty(0, new BHaystackNavOp(), null);

    /**
     * Get the {@code nav} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#nav
     */
    public BHaystackNavOp getNav() {
        return (BHaystackNavOp) get(nav);
    }

    /**
     * Set the {@code nav} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#nav
     */
    public void setNav(BHaystackNavOp v) {
        set(nav, v, null);
    }

    //endregion

    //region Property "watchSub"

    /**
     * Slot for the {@code watchSub} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getWatchSub
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setWatchSub
     */
    public static final Property watchSub = newProperty(0, new BHaystackWatchSubOp(), null);

    /**
     * Get the {@code watchSub} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#watchSub
     */
    public BHaystackWatchSubOp getWatchSub() {
        return (BHaystackWatchSubOp) get(watchSub);
    }

    /**
     * Set the {@code watchSub} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#watchSub
     */
    public void setWatchSub(BHaystackWatchSubOp v) {
        set(watchSub, v, null);
    }

    //endregion

    //region Property "watchUnsub"

    /**
     * Slot for the {@code watchUnsub} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getWatchUnsub
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setWatchUnsub
     */
    public static final Property watchUnsub = newProperty(0, new BHaystackWatchUnsubOp(), null);

    /**
     * Get the {@code watchUnsub} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#watchUnsub
     */
    public BHaystackWatchUnsubOp getWatchUnsub() {
        return (BHaystackWatchUnsubOp) get(watchUnsub);
    }

    /**
     * Set the {@code watchUnsub} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#watchUnsub
     */
    public void setWatchUnsub(BHaystackWatchUnsubOp v) {
        set(watchUnsub, v, null);
    }

    //endregion

    //region Property "watchPoll"

    /**
     * Slot for the {@code watchPoll} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getWatchPoll
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setWatchPoll
     */
    public static final Property watchPoll = newProperty(0, new BHaystackWatchPollOp(), null);

    /**
     * Get the {@code watchPoll} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#watchPoll
     */
    public BHaystackWatchPollOp getWatchPoll() {
        return (BHaystackWatchPollOp) get(watchPoll);
    }

    /**
     * Set the {@code watchPoll} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#watchPoll
     */
    public void setWatchPoll(BHaystackWatchPollOp v) {
        set(watchPoll, v, null);
    }

    //endregion

    //region Property "pointWrite"

    /**
     * Slot for the {@code pointWrite} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getPointWrite
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setPointWrite
     */
    public static final Property pointWrite = newProperty(0, new BHaystackPointWriteOp(), null);

    /**
     * Get the {@code pointWrite} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#pointWrite
     */
    public BHaystackPointWriteOp getPointWrite() {
        return (BHaystackPointWriteOp) get(pointWrite);
    }

    /**
     * Set the {@code pointWrite} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#pointWrite
     */
    public void setPointWrite(BHaystackPointWriteOp v) {
        set(pointWrite, v, null);
    }

    //endregion

    //region Property "hisRead"

    /**
     * Slot for the {@code hisRead} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getHisRead
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setHisRead
     */
    public static final Property hisRead = newProperty(0, new BHaystackHisReadOp(), null);

    /**
     * Get the {@code hisRead} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#hisRead
     */
    public BHaystackHisReadOp getHisRead() {
        return (BHaystackHisReadOp) get(hisRead);
    }

    /**
     * Set the {@code hisRead} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#hisRead
     */
    public void setHisRead(BHaystackHisReadOp v) {
        set(hisRead, v, null);
    }

    //endregion

    //region Property "invokeAction"

    /**
     * Slot for the {@code invokeAction} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getInvokeAction
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setInvokeAction
     */
    public static final Property invokeAction = newProperty(0, new BHaystackInvokeActionOp(), null);

    /**
     * Get the {@code invokeAction} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#invokeAction
     */
    public BHaystackInvokeActionOp getInvokeAction() {
        return (BHaystackInvokeActionOp) get(invokeAction);
    }

    /**
     * Set the {@code invokeAction} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#invokeAction
     */
    public void setInvokeAction(BHaystackInvokeActionOp v) {
        set(invokeAction, v, null);
    }

    //endregion

    //region Property "query"

    /**
     * Slot for the {@code query} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getQuery
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setQuery
     */
    public static final Property query = newProperty(0, new BHaystackNiagaraQuery(), null);

    /**
     * Get the {@code query} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#query
     */
    public BHaystackNiagaraQuery getQuery() {
        return (BHaystackNiagaraQuery) get(query);
    }

    /**
     * Set the {@code query} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#query
     */
    public void setQuery(BHaystackNiagaraQuery v) {
        set(query, v, null);
    }

    //endregion

    //region Property "commit"

    /**
     * Slot for the {@code commit} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getCommit
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setCommit
     */
    public static final Property commit = newProperty(0, new BHaystackCommitOp(), null);

    /**
     * Get the {@code commit} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#commit
     */
    public BHaystackCommitOp getCommit() {
        return (BHaystackCommitOp) get(commit);
    }

    /**
     * Set the {@code commit} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#commit
     */
    public void setCommit(BHaystackCommitOp v) {
        set(commit, v, null);
    }

    //endregion

    //region Property "webThreads"

    /**
     * Slot for the {@code webThreads} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getWebThreads
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setWebThreads
     */
    public static final Property webThreads = newProperty(Flags.HIDDEN, new BHaystackThreadPool(), null);

    /**
     * Get the {@code webThreads} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#webThreads
     */
    public BHaystackThreadPool getWebThreads() {
        return (BHaystackThreadPool) get(webThreads);
    }

    /**
     * Set the {@code webThreads} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#webThreads
     */
    public void setWebThreads(BHaystackThreadPool v) {
        set(webThreads, v, null);
    }

    //endregion

    //region Property "opTimeout"

    /**
     * Slot for the {@code opTimeout} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#getOpTimeout
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#setOpTimeout
     */
    public static final Property opTimeout = newProperty(0, BRelTime.makeSeconds(60), null);

    /**
     * Get the {@code opTimeout} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#opTimeout
     */
    public BRelTime getOpTimeout() {
        return (BRelTime) get(opTimeout);
    }

    /**
     * Set the {@code opTimeout} property.
     * @see com.galvito.haystack.device.ops.BHaystackDeviceOps#opTimeout
     */
    public void setOpTimeout(BRelTime v) {
        set(opTimeout, v, null);
    }

    //endregion

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackDeviceOps.class);

    //endregion

    //region Fields
    private static final BIcon icon = BIcon.make("module://icons/x16/web.png");
    private Logger log = getLogger();
    //endregion

    //region Constructor
    public BHaystackDeviceOps() { }
    //endregion

    //region AX Object Lifecycle

    /**
     * In addition to the normal rules, we also only permit adding to a
     * BHaystackLocalDevice.
     */
    public boolean isParentLegal(BComponent c) {
        return c instanceof BHaystackLocalDevice;
    }

    @Override
    public BIcon getIcon() { return icon; }

    public Logger getLogger() {
        if (log == null) {
            log = Logger.getLogger(getType().getModule().getModuleName() + "." + getType());
        }

        return log;
    }

    public void webOp(WebOp op) throws Exception {
        try {
            this.enqueue(op);
            log.fine("Web Op Enqueued");
        } catch (Exception ex) {
            ex.printStackTrace();
            respond(op, HGridBuilder.errToGrid(ex));
        }
    }

    private void asyncOp(WebOp op) throws Exception {
        // now route the request based on the URI
        try {
            getLogger().fine( "Async Op Executing...");
            HttpServletRequest req = op.getRequest();
            String uri = req.getRequestURI();
            getLogger().finest("Uri: " + uri);
            String opName = uri.substring(uri.lastIndexOf("/")+1);
            getLogger().fine("Async Op Name: " + opName);
            BHaystackDeviceOp devOp = (BHaystackDeviceOp)get( opName );
            HGrid respGrid = devOp.op(op);
            getLogger().fine("Async Op Complete");
            respond(op, respGrid);
        } catch (Exception ex) {
            ex.printStackTrace();
            respond(op, HGridBuilder.errToGrid(ex));
        }
    }

    private void enqueue(WebOp op) {
        getLogger().fine( "Converting Web Op to Async...");
        HaystackWebOp hop = new HaystackWebOp(op);
        getLogger().fine("Web Op to Async Conversion complete");
        getWebThreads().post(hop);
    }

    private void respond(WebOp op, HGrid grid) throws Exception {

        HttpServletResponse resp = op.getResponse();

        // add cache control headers to prevent caching
        long time = System.currentTimeMillis();
        resp.setDateHeader("Last-Modified", time);
        resp.setDateHeader("Expires", time);
        resp.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
        resp.setHeader("Pragma", "no-cache");

        // add CORS header to allow access from other website
        resp.setHeader("Access-Control-Allow-Origin", "*");

        String[] content = getContent(op.getRequest(), grid);

        resp.setContentType(content[0]);
        PrintWriter w = resp.getWriter();

        w.write(content[1]);

        w.flush();
        w.close();
    }

    private class HaystackWebOp implements Runnable {

       private WebOp op;
        private AsyncContext asyncContext;

        public HaystackWebOp(WebOp op) {
           this.op = op;
           this.asyncContext = makeAsyncContext(op);
        }

        private AsyncContext makeAsyncContext(WebOp op) {
            HttpServletRequest req = op.getRequest();
            AsyncContext asyncContext = req.startAsync();
            long timeout = getOpTimeout().getMillis();
            asyncContext.setTimeout(timeout);
            asyncContext.addListener( new AsyncListener() {
                @Override
                public void onComplete(AsyncEvent event) throws IOException {
                }

                @Override
                public void onTimeout(AsyncEvent event) throws IOException {
                }

                @Override
                public void onError(AsyncEvent event) throws IOException {
                }

                @Override
                public void onStartAsync(AsyncEvent event) throws IOException {
                }
            });
            return asyncContext;
        }

        @Override
        public void run() {
            try {
                asyncOp(op);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                asyncContext.complete();
            }
        }
    }

    private String[] getContent(HttpServletRequest req, HGrid grid) {

        String accept = req.getHeader("Accept");

        if (accept == null) {
            // default to zinc when no accept header
            return getZincContent(grid);
        }

        if (accept.equalsIgnoreCase("application/json")) {
            return getJsonContent(grid);
        }

        if (accept.equalsIgnoreCase("text/csv")) {
            return getCsvContent(grid);
        }

        if (accept.equalsIgnoreCase("text/plain")) {
            return getPlainTextContent(grid);
        }

        return getZincContent(grid);
    }

    private String[] getCsvContent(HGrid grid){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HCsvWriter writer = new HCsvWriter(out);
        writer.writeGrid(grid);
        writer.flush();
        String csv = out.toString(StandardCharsets.UTF_8);
        writer.close();
        return new String[]{"text/csv;charset=utf-8", csv};
    }

    private String[] getJsonContent(HGrid grid){
        return new String[]{"application/json;charset=utf-8", HJsonWriter.gridToString(grid)};
    }

    private String[] getZincContent(HGrid grid){
        return new String[]{"text/zinc;charset=utf-8", HZincWriter.gridToString(grid)};
    }

    private String[] getPlainTextContent(HGrid grid){
        return new String[]{"text/plain;charset=utf-8", HZincWriter.gridToString(grid)};
    }

    //endregion
}
