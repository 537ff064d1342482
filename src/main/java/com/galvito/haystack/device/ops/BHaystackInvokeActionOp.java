/*
 * Serves the invokeAction device op, whose Zinc request body has grid meta naming an action and a
 * target id, and whose first row holds the arguments. op passes the parsed request to a
 * dispatcher. "ackAlarm" goes to the alarm database and "syncTags" writes Haystack values onto a
 * station component as tags, relations or point facets. Any other name is invoked as a Niagara
 * action on the resolved component. Tag sync reads its fallback namespace and dictionary from
 * tagSyncConfig, and the alarm service and database are looked up once and cached in fields.
 */
package com.galvito.haystack.device.ops;

import com.galvito.haystack.util.BHaystackTagUtil;
import com.galvito.haystack.util.ComponentUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.baja.alarm.AlarmDbConnection;
import javax.baja.alarm.BAlarmDatabase;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BMarker;
import javax.baja.sys.BRelation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Id;
import javax.baja.tag.Tag;
import javax.baja.tagdictionary.BSimpleTagInfo;
import javax.baja.tagdictionary.BTagDictionary;
import javax.baja.units.BUnit;
import javax.baja.util.BUuid;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HBool;
import org.projecthaystack.HDate;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HMarker;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HRemove;
import org.projecthaystack.HRow;
import org.projecthaystack.HStr;
import org.projecthaystack.HTime;
import org.projecthaystack.HVal;
import org.projecthaystack.io.HZincReader;

/**
 * Invokes a component action via HTTP
 */
public class BHaystackInvokeActionOp
        extends BHaystackDeviceOp {

    /**
     * Holds the default namespace used for tags that no dictionary knows, and the dictionary that
     * receives definitions for such new tags during syncTags.
     */
    public static final Property tagSyncConfig = newProperty(0, new BTagSyncConfig(), null);

    public BTagSyncConfig getTagSyncConfig() {
        return (BTagSyncConfig) get(tagSyncConfig);
    }

    public void setTagSyncConfig(BTagSyncConfig v) {
        set(tagSyncConfig, v, null);
    }

    @Override
    public javax.baja.sys.Type getType() {
        return TYPE;
    }

    public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BHaystackInvokeActionOp.class);

    /**
     * Filled on first use by getAlarmDatabase and getAlarmService; once set, both stay cached for
     * the life of this op instance.
     */
    private BAlarmDatabase adb;
    private BAlarmService asvc;

    public BHaystackInvokeActionOp() {
        setOp("invokeAction");
        setSummary("Invoke a defined action");
    }

    /**
     * Op handler.
     */
    @Override
    public HGrid op(WebOp op) {
        // Any exception from parsing or dispatch, such as a body that is not valid Zinc, is
        // returned to the client as an error grid rather than propagated.
        try {
            getDeviceOps().getLogger().fine("Haystack InvokeAction invoked");
            HGrid g = invokeAction(op.getRequest(), op.getUser());
            getDeviceOps().getLogger().fine("Haystack InvokeAction complete");
            return g;
        } catch (Exception e) {
            return HGridBuilder.errToGrid(e);
        }
    }

    /**
     * Wraps one component encoding in a single-row grid under the given meta; syncTags uses it so
     * the response shows the component as it stands after the tags are applied.
     */
    private HGrid encodeToGrid(HDict meta, BComponent c) {
        return HGridBuilder.dictsToGrid(meta, new HDict[]{encode(c)});
    }

    private BComponent getComponent(HDict rec, Context cx) {
        try {
            getDeviceOps().getLogger().finer("Resolving HaystackId for tag sync...");
            // The record's id must be a Ref; a missing or non-Ref id throws here, and the catch
            // makes the method return null, which syncTags reports as a failed resolve.
            String id = rec.getRef("id").toString();
            getDeviceOps().getLogger().finer("Haystack ID resolved: " + id);
            return getComponentFromId(id, cx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a Haystack id into a component through a handle ord. For example, on a station named
     * myStation, "r:myStation-1a2b" loses its prefix to give "myStation-1a2b", then loses its
     * station prefix to give "1a2b", and resolves "station:|h:1a2b". Any failure, including a
     * handle that does not resolve to a component, yields null.
     */
    private BComponent getComponentFromId(String id, Context cx) {
        try {
            getDeviceOps().getLogger().finer("Resolving Ord from Haystack Id...");

            // remove the `r:` prefix if there is one
            int ix = id.indexOf("r:");
            if (ix >= 0) {
                id = id.substring(ix + 2);
            }

            // remove the station name prefix
            String stationName = Sys.getStation().getStationName();
            String handleStr = id.replaceFirst(stationName + "-", "");

            BOrd ord = BOrd.make("station:|h:" + handleStr);
            getDeviceOps().getLogger().finer("Ord From HaystackID Resolved: " + ord.toString());
            return (BComponent) ord.get(this, cx);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps each tag's bare name, without namespace, to its current value, so syncTag can look up
     * existing tags by the unqualified Haystack name; if two namespaces share a name, whichever is
     * iterated later wins.
     */
    private static HashMap<String, BIDataValue> getTagMap(BComponent elem) {
        HashMap<String, BIDataValue> map = new HashMap<>();

        Collection<Tag> tags = elem.tags().getAll();

        for (Iterator<Tag> it = tags.iterator(); it.hasNext(); ) {
            Tag tag = it.next();
            map.put(tag.getId().getName(), tag.getValue());
        }

        return map;
    }

    /**
     * Reads the Zinc body. "action" and "id" must both be in the grid meta, because getStr and
     * getRef throw when a name is absent, and op turns that into an error grid. Only the first row
     * is used as arguments; a grid with no rows passes null.
     */
    private HGrid invokeAction(HttpServletRequest request, Context cx)
            throws Exception {
        String content = getContent(request);
        HGrid grid = new HZincReader(content).readGrid();

        HDict meta = grid.meta();

        HRow argRow = null;
        if (grid.numRows() > 0) {
            argRow = grid.row(0);
        }

        return invokeAction(meta.getStr("action"),
                meta.getRef("id"),
                argRow,
                cx);
    }

    /**
     * Chooses the handler by action name: the two built-in names are handled here, and any other
     * is forwarded to the overload that takes the id first. A null action makes the switch throw,
     * and that or any handler failure is caught and returned as an error grid built from the
     * exception message.
     */
    private HGrid invokeAction(String action, HRef id, HDict args, Context cx) {
        try {
            switch (action) {
                case "ackAlarm":
                    return ackAlarm(id, cx);
                case "syncTags":
                    return syncTags(args, cx);
            }
            return invokeAction(id, action, args, cx);
        } catch (Exception e) {
            e.printStackTrace();
            return makeErrorGrid(e.getMessage());
        }
    }

    /**
     * Resolves the target component, looks up its action by name and converts the argument row to
     * a single BValue before invoking it. A component result is encoded as one row, any other
     * result becomes a row with its Java class name and string form, and a null result gives an
     * empty grid.
     */
    private HGrid invokeAction(HRef id, String action, HDict args, Context cx)
            throws Exception {
        BComponent c = ComponentUtil.resolveComponent(id, this, cx);

        Action a = c.getAction(action);

        if (a == null) {
            return makeErrorGrid("Could not resolve requested action");
        }

        BValue arg = ComponentUtil.dictToBValue(args);

        BValue valResp = c.invoke(a, arg, cx);
        if (valResp != null) {
            if (valResp instanceof BComponent) {
                return HGridBuilder.dictToGrid(encode((BComponent) valResp));
            } else {
                HDictBuilder db = new HDictBuilder();
                db.add("class", valResp.getClass().getName());
                db.add("value", valResp.toString());
                return HGridBuilder.dictToGrid(db.toDict());
            }
        }
        return HGrid.EMPTY;
    }

    /**
     * Acknowledges one alarm whose UUID is taken from the id ref's string form. On success the
     * meta holds a success marker and the single row echoes the uuid; a malformed UUID, a record
     * that cannot be loaded or a database error ends in an error grid instead.
     */
    private HGrid ackAlarm(HRef id, Context cx) {
        getDeviceOps().getLogger().fine("Action 'ackAlarm' invoked");

        getDeviceOps().getLogger().finer("syncTags record: " + id);

        HDictBuilder metaBuilder = new HDictBuilder();
        HDictBuilder respBuilder = new HDictBuilder();
        try {
            if (id == null) {
                return makeErrorGrid("No UUID received");
            }

            String uuidStr = id.toString();
            respBuilder.add("uuid", uuidStr);

            BUuid uuid = BUuid.make(uuidStr);
            BAlarmDatabase db = getAlarmDatabase();
            AlarmDbConnection conn = db.getDbConnection(cx);
            try {
                // Load Alarm
                BAlarmRecord alarm = conn.getRecord(uuid);

                // The record is acknowledged first, then passed to the alarm service, and the
                // connection is flushed before close; the finally closes the connection even when
                // a step throws.
                alarm.ackAlarm();
                // Alarm Service
                getAlarmService().ackAlarm(alarm);

                conn.flush();
            } finally {
                conn.close();
            }

            metaBuilder.add("success");
        } catch (Exception e) {
            return HGridBuilder.errToGrid(e);
        }

        getDeviceOps().getLogger().fine("Action 'ackAlarm' complete");

        return HGridBuilder.dictsToGrid(metaBuilder.toDict(),
                new HDict[]{
                        respBuilder.toDict()});

    }

    /**
     * Applies every name/value pair of the argument row to the component named by the row's id.
     * Each pair goes through syncTag on its own and its boolean result is ignored, so one bad tag
     * does not stop the others; the meta only reports whether the component was found.
     */
    private HGrid syncTags(HDict rec, Context cx) {
        getDeviceOps().getLogger().fine("Action 'syncTags' invoked");

        getDeviceOps().getLogger().finer("syncTags record: " + rec.toString());

        BComponent c = null;

        HDictBuilder metaBuilder = new HDictBuilder();
        c = getComponent(rec, cx);

        if (c != null) {
            getDeviceOps().getLogger().finer("syncTags Ord: " + c.getNavOrd().toString());
            HashMap<String, BIDataValue> tagMap = getTagMap(c);

            Iterator it = rec.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = entry.getKey().toString();
                HVal val = (HVal) entry.getValue();

                syncTag(name, val, tagMap, c, cx);
            }

            metaBuilder.add("success");
        } else {
            getDeviceOps().getLogger().finer("Failed to resolve id in local database");
            metaBuilder.add("failed", "Failed to resolve id in local database");
        }

        getDeviceOps().getLogger().fine("Action 'syncTags' complete");

        return encodeToGrid(metaBuilder.toDict(), c);
    }

    /**
     * Converts one Haystack value into a Niagara tag and stores it, returning false when no tag
     * could be built or an exception occurs. The name is qualified through the dictionaries. An
     * unknown name gets the configured default namespace and is marked new, and when no default
     * namespace is set the tag is rejected.
     */
    private boolean syncTag(String tagName, HVal val, HashMap<String, BIDataValue> tagMap, BComponent c, Context cx) {
        try {
            Tag tag = null;
            boolean newTag = false;

            String qName = BHaystackTagUtil.getTagQName(tagName);

            if (qName == null) {
                String ns = getTagSyncConfig().getDefaultNamespace().trim();
                if (ns.isEmpty()) {
                    throw new Exception("Tag Detected that does not exist in any dictionary and no default dictionary defined: '" + tagName + "'");
                }

                newTag = true;
                qName = ns + ":" + tagName;
            }

            // Removal is checked before the ignore list, so an ignored name can still be removed;
            // removeTag tries tags first, then relations.
            if (val instanceof HRemove) {
                // Remove Tag
                return removeTag(c, qName);
            }

            if (BHaystackTagUtil.shouldIgnore(tagName)) {
                return true;
            }

            // When the component already has a tag of this bare name, the existing value's type
            // decides the conversion, so an HNum written to an existing BInteger tag is truncated,
            // e.g. 3.7 becomes 3. A value whose Haystack type does not fit the cast throws
            // ClassCastException, which the outer catch turns into false. An existing type not
            // listed leaves tag null.
            if (tagMap.containsKey(tagName)) {
                BIDataValue dataValue = tagMap.get(tagName);

                if (dataValue instanceof BOrd) {
                    tag = new Tag(qName, BOrd.make(((HStr) val).val));
                } else if (dataValue instanceof BUnit) {
                    String haystackUnits = ((HStr) val).val;
                    BUnit units = BHaystackTagUtil.getUnitsFromHaystack(haystackUnits);

                    if (units != null) {
                        tag = new Tag(qName, units);
                    }
                } else if (dataValue instanceof BMarker) {
                    tag = Tag.newTag(qName);
                } else if (dataValue instanceof BIBoolean) {
                    tag = Tag.newTag(qName, ((HBool) val).val);
                } else if (dataValue instanceof BInteger) {
                    tag = Tag.newTag(qName, (int) ((HNum) val).val);
                } else if (dataValue instanceof BLong) {
                    tag = Tag.newTag(qName, (long) ((HNum) val).val);
                } else if (dataValue instanceof BFloat) {
                    tag = Tag.newTag(qName, (float) ((HNum) val).val);
                } else if (dataValue instanceof BDouble) {
                    tag = Tag.newTag(qName, ((HNum) val).val);
                } else if (dataValue instanceof BString) {
                    tag = Tag.newTag(qName, ((HStr) val).val);
                }

            } else if (val instanceof HNum) {
                tag = Tag.newTag(qName, ((HNum) val).val);
            } else if (val instanceof HBool) {
                tag = Tag.newTag(qName, ((HBool) val).val);
            } else if (val instanceof HRef) {
                // A Ref becomes a relation to the referenced component rather than a tag; an
                // unresolvable ref is skipped silently and still counts as success.
                HRef ref = (HRef) val;

                BComponent refComp = getComponentFromId(ref.val, cx);

                if (refComp != null) {
                    setRelation(c, refComp, qName);
                }
                return true;
            } else if (val instanceof HDate) {
                HDate hDate = (HDate) val;

                tag = Tag.newTag(qName, hDate.toString());
            } else if (val instanceof HDateTime) {
                HDateTime hDate = (HDateTime) val;

                // A DateTime whose string form BAbsTime cannot parse leaves tag null, so the
                // method returns false.
                try {
                    BAbsTime time = BAbsTime.make(hDate.toString());
                    tag = new Tag(qName, time);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (val instanceof HMarker) {
                tag = Tag.newTag(qName);
            } else if (val instanceof HTime) {
                HTime hTime = (HTime) val;

                tag = Tag.newTag(qName, hTime.toString());
            } else if (val instanceof HStr && !"unit".equals(tagName)) {
                tag = Tag.newTag(qName, ((HStr) val).val);
            } else if ("unit".equals(tagName)) {
                String haystackUnits = ((HStr) val).val;
                BUnit units = BHaystackTagUtil.getUnitsFromHaystack(haystackUnits);

                if (units != null) {
                    tag = new Tag(qName, units);
                }
            } else {
                // Any other Haystack type is stored as a string tag holding its toString form.
                tag = Tag.newTag(qName, val.toString());
            }

            if (tag == null) {
                return false;
            }

            // A tag whose name needed the default namespace is also registered in the configured
            // dictionary under its bare name, with a definition built from the new value; without
            // a dictionary only the tag itself is written.
            if (newTag) {
                BSimpleTagInfo tagInfo = new BSimpleTagInfo(tag.getValue());
                BTagDictionary dictionary = getTagSyncConfig().getDictionary();

                if (dictionary != null) {
                    dictionary.getTagDefinitions().add(tagName, tagInfo);
                }
            }

            // Implied tags are never written as tags. On control points, a unit value, minVal or
            // maxVal is merged into the point's facets as units, min or max, keeping the other
            // facet keys. Other implied names, and implied tags on components that are not control
            // points, are dropped while syncTag still returns true.
            if (BHaystackTagUtil.isImplied(tagName, c)) {
                // Implied tags are applied to the point facets instead of being stored as tags
                if (c instanceof BControlPoint) {
                    BFacets tagFacets = null;

                    if (tag.getValue() instanceof BUnit) {
                        tagFacets = BFacets.make("units", tag.getValue());
                    } else if ("minVal".equals(tag.getId().getName())) {
                        tagFacets = BFacets.make("min", tag.getValue());
                    } else if ("maxVal".equals(tag.getId().getName())) {
                        tagFacets = BFacets.make("max", tag.getValue());
                    }

                    if (tagFacets != null) {
                        BFacets facets = ((BControlPoint) c).getFacets();
                        BFacets newFacets = BFacets.make(facets, tagFacets);

                        c.set(BControlPoint.facets, newFacets, cx);
                    }
                }
            } else {
                c.tags().set(tag);
            }
        } catch (Exception e) {
            getLogger().throwing(this.getClass().getName(), "syncTag", e);
            return false;
        }

        return true;
    }

    /**
     * Removes by qualified id: matching tags first, otherwise the first relation with that id;
     * returns false when neither exists.
     */
    private boolean removeTag(BComponent c, String tagQName) {

        Id id = Id.newId(tagQName);

        if (c.tags().contains(id)) {
            return c.tags().removeAll(id);
        }

        BRelation rel = getRelation(c, id);

        if (rel != null) {
            c.remove(rel);
            return true;
        }
        return false;
    }

    /**
     * Creates or reuses a relation from src with the given id, points it at dst's handle ord, and
     * clears the TRANSIENT flag on its slot so the relation is persisted with the station.
     */
    private void setRelation(BComponent src, BComponent dst, String idQName) {
        Id id = Id.newId(idQName);
        BRelation rel = getRelation(src, id);

        if (rel == null) {
            rel = src.relateTo(id, dst);
        }

        rel.setSourceOrd(dst.getHandleOrd());

        Slot relSlot = src.getSlot(rel.getName());
        int flags = src.getFlags(relSlot);
        flags &= ~Flags.TRANSIENT;
        src.setFlags(relSlot, flags);
    }

    /**
     * Linear search of src's relations for the first one whose id equals the given id; null when
     * none matches.
     */
    private BRelation getRelation(BComponent src, Id id) {
        BRelation[] relations = src.getComponentRelations();

        for (int i = 0; i < relations.length; i++) {
            if (relations[i].getId().equals(id)) {
                return relations[i];
            }
        }

        return null;
    }

    private BAlarmDatabase getAlarmDatabase() {
        if (adb == null) {
            adb = getAlarmService().getAlarmDb();
        }

        return adb;
    }

    private BAlarmService getAlarmService() {
        if (asvc == null) {
            asvc = (BAlarmService) Sys.getService(BAlarmService.TYPE);
        }
        return asvc;
    }

}
