/*
 * Runs a station query written in neql or bql and returns the results as a Haystack grid. The op
 * reads base, filter and an optional root from the first row of a Zinc request, normalises base
 * and root, and dispatches to queryNeql or queryBql. The public queryBql and queryNeql overloads
 * let other code run the same queries without a request. BQL tables are converted by HaystackUtil,
 * and neql entities are encoded one by one.
 */
package com.galvito.haystack.device.ops;

import com.galvito.haystack.util.HaystackUtil;

import java.util.Iterator;
import java.util.LinkedList;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.naming.BOrd;
import javax.baja.query.BQueryResult;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRow;
import org.projecthaystack.HVal;
import org.projecthaystack.io.HZincReader;

public class BHaystackNiagaraQuery extends BHaystackDeviceOp {
    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHaystackNiagaraQuery.class);

    public BHaystackNiagaraQuery() {
        setOp("query");
        setSummary("Query the station by using neql or bql");
    }

    @Override
    public HGrid op(WebOp op) {
        getDeviceOps().getLogger().fine("Haystack Query invoked");

        HGrid g = query(op.getRequest(), op.getUser());

        getDeviceOps().getLogger().fine("Haystack Query complete");
        return g;
    }

    public HGrid queryBql(String query, Context cx) {
        return queryBql(query, null, cx);
    }

    public HGrid queryNeql(String query, Context cx) {
        return queryNeql(query, null, cx);
    }

    private HGrid query(HttpServletRequest request, Context cx) {
        String content = getContent(request);
        HGrid grid = new HZincReader(content).readGrid();
        // Only the first row is used: the loop returns on its first pass, and an empty request
        // grid gives an empty grid. filter is required, since getStr throws when it is absent.
        for (Iterator gridIt = grid.iterator(); gridIt.hasNext(); ) {
            HRow row = (HRow) gridIt.next();
            String base = row.has("base") ? row.getStr("base") : null;
            String filter = row.getStr("filter");
            String root = "";
            HVal rVal = row.get("root", false);
            if (rVal != null) {
                root = rVal.toString();
            }
            return query(base, filter, root, cx);
        }
        return HGrid.EMPTY;
    }

    private HGrid query(String base, String filter, String root, Context cx) {
        // validateBase maps anything but neql or bql to neql, so an unknown base never reaches the
        // empty-grid fallback below.
        String baseValid = validateBase(base);
        String rootValid = validateRoot(root);
        if (baseValid.equals("neql")) {
            return queryNeql(filter, rootValid, cx);
        }
        if (baseValid.equals("bql")) {
            return queryBql(filter, rootValid, cx);
        }
        return HGrid.EMPTY;
    }

    /**
     * Builds an ord of the root followed by the bql filter. For example, filter "select name from
     * control:ControlPoint" with no root becomes "station:|slot:/|bql:select name from
     * control:ControlPoint". root is reassigned to this whole ord, so the alarm check below
     * matches when the root begins with alarm. Errors are returned as an error grid.
     */
    public final HGrid queryBql(String filter, String root, Context cx) {
        try {
            if (!filter.startsWith("bql:")) {
                filter = "bql:" + filter;
            }

            if (root == null) {
                root = "station:|slot:/";
            }

            String query = root = (root + "|" + filter);
            // escape '$' characters in the ord
            query = query.replaceAll("\\$", "\\$24");

            BOrd ord = BOrd.make(query);
            getDeviceOps().getLogger().info("BqlQuery: " + ord.encodeToString());
            BITable result = (BITable) ord.get(this, cx);
            HGrid g = null;
            if (root.startsWith("alarm")) {
                g = HaystackUtil.alarmTableToGrid(result, cx);
            } else {
                g = HaystackUtil.tableToGrid(result, cx);
            }

            return g;
        } catch (Exception e) {
            e.printStackTrace();
            return HGridBuilder.errToGrid(e);
        }
    }

    /**
     * Tries up to three keys when HDictBuilder rejects a name as an invalid tag name: the display
     * name, then the column name, then the lowercased display name; if the last is also rejected
     * the exception propagates.
     */
    private void addToDict(HDictBuilder db, Column col, String val, Context cx) {
        try {
            // First option is to add the Display Name
            db.add(col.getDisplayName(cx), val);
        } catch (IllegalArgumentException e1) {
            // Second option is to add the column Name
            try {
                db.add(col.getName(), val);
            } catch (IllegalArgumentException e2) {
                // Third is to add a lower case display name
                db.add(col.getDisplayName(cx).toLowerCase(), val);
            }
        }
    }

    /**
     * Adds under name, or under its lowercase form if the builder rejects the original name; a
     * second rejection propagates.
     */
    private void addToDict(HDictBuilder db, String name, HDict val) {
        try {
            db.add(name, val);
        } catch (IllegalArgumentException e2) {
            db.add(name.toLowerCase(), val);
        }
    }

    private void addToDict(HDictBuilder db, String name, String val) {
        try {
            db.add(name, val);
        } catch (IllegalArgumentException e2) {
            db.add(name.toLowerCase(), val);
        }
    }

    /**
     * Without a root, the neql ord is resolved against the station itself. Each entity of the
     * result stream is passed with the list to encode, which appends to it, and the list becomes
     * the grid's rows.
     */
    private HGrid queryNeql(String filter, String root, Context cx) {
        if (!filter.startsWith("neql:")) {
            filter = "neql:" + filter;
        }
        String query;
        if (root != null) {
            query = root + "|" + filter;
        } else {
            query = filter;
        }

        BQueryResult bqr = (BQueryResult) BOrd.make(query).get(Sys.getStation(), cx);

        LinkedList<HDict> dictList = new LinkedList<HDict>();

        bqr.stream().forEach((en) -> {
            encode(en, dictList);
        });

        HDict[] dicts = new HDict[dictList.size()];
        dicts = dictList.toArray(dicts);
        return HGridBuilder.dictsToGrid(dicts);
    }

    /**
     * Case-insensitive: "BQL" gives "bql", while null, blank or any other text such as "sql" gives
     * "neql".
     */
    private static String validateBase(String base) {
        if (base == null) {
            base = "neql";
        }
        if (base.trim().isEmpty()) {
            base = "neql";
        }
        if (base.equalsIgnoreCase("neql") || base.equalsIgnoreCase("bql")) {
            return base.toLowerCase();
        }
        return "neql";
    }

    /**
     * Blank roots become null, so queryBql falls back to the station slot root and queryNeql
     * queries the station directly.
     */
    private static String validateRoot(String root) {
        if (root == null) {
            return null;
        }
        if (root.trim().isEmpty()) {
            return null;
        }
        return root;
    }
}
