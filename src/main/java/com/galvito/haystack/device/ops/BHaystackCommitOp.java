/*
 * Applies Haystack commit requests to the station. The request body is parsed as a Zinc grid, the
 * "commit" tag in its meta picks add, remove or update, and each row is applied to the component
 * that the row resolves to. Every input row yields one result row holding its id plus either
 * "success" or an error dict, per tag for add and update and per row for remove. A failure in one
 * tag or row is recorded and processing goes on, while errors escaping commit() become an err grid
 * in op().
 */
package com.galvito.haystack.device.ops;

import com.galvito.haystack.util.ComponentUtil;
import com.galvito.haystack.util.HaystackUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.io.HZincReader;

/**
* Haystack "commit" op: add, update or remove data in the station.
*/

public class BHaystackCommitOp extends BHaystackDeviceOp
{
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackCommitOp.class);

////////////////////////////////////////////////
// Abstract Methods
////////////////////////////////////////////////

    public BHaystackCommitOp()
    {
        // The op name used to route requests to this op and reported by toDict().
        setOp("commit");
        setSummary("Add/Remove/Write data to the Niagara station");
    }

    public HGrid op(WebOp op)
    {
        try
        {
            // Logging goes through the parent ops container, so this op must sit under a
            // BHaystackDeviceOps.
            getDeviceOps().getLogger().fine("Haystack Commit invoked");
            HGrid g = commit(op.getRequest(), op.getUser());
            getDeviceOps().getLogger().fine("Haystack Commit complete");
            return g;
        }
        catch (Exception e)
        {
            // Parse errors, a missing or unknown commit option and other exceptions all become an
            // err grid rather than propagating to the web layer.
            return HGridBuilder.errToGrid(e);
        }
    }

    private void add(BComponent c, String name, HDict value, Context cx) throws Exception
    {
        // The tag's value is a dict describing the slot to create; the name is unescaped because
        // slot names travel in escaped form. A null conversion throws, and the caller records that
        // error under this tag.
        BValue bVal = ComponentUtil.dictToBValue(value);
        if (bVal != null)
            c.add(SlotPath.unescape(name), bVal, cx);
        else
            throw new Exception("Unable to construct object to add");
    }

    private HGrid add(HGrid g, Context cx) throws Exception
    {
        LinkedList<HDict> dictList = new LinkedList<HDict>();
        Iterator gridIt = g.iterator();
        while (gridIt.hasNext())
        {
            HRow row = null;
            BComponent c = null;
            HRef id = null;
            // Collects this row's result: its id, then one entry per processed tag.
            HDictBuilder rowDb = new HDictBuilder();
            try
            {
                row = (HRow)gridIt.next();
                // getRef throws when id is missing or is not a Ref, which the outer catch records
                // for the whole row.
                id = row.getRef("id");
                rowDb.add("id",id);

                // get the component
                c = ComponentUtil.resolveComponent(row, this, cx);

                // setup remaining columns
                Iterator<Map.Entry> rowIt = row.iterator();
                // Declared outside the try so the catch below can label the error with the tag
                // being processed.
                String key = null;
                while (rowIt.hasNext())
                {
                    try
                    {
                        Map.Entry entry = rowIt.next();
                        key = (String) entry.getKey();
                        // id only selects the component and is never added as a slot.
                        if (!key.equals("id"))
                        {
                            // A value that is not a dict fails this cast, and that tag gets an
                            // error entry.
                            HDict val = (HDict) entry.getValue();
                            add(c, key, val, cx);
                            rowDb.add(key,"success");
                        }
                    }
                    catch (Exception e)
                    {
                        // The error is stored under the tag name and the loop moves on to the next
                        // tag.
                        rowDb.add(key,HaystackUtil.errorToDict(e));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A row-level failure merges the error dict's tags into the result, alongside any
                // id already added.
                rowDb.add(HaystackUtil.errorToDict(e));
            }
            dictList.add(rowDb.toDict());
        }
        // Result rows keep the order and count of the input rows.
        return HGridBuilder.dictsToGrid(dictList.toArray(new HDict[0]));
    }

    private HGrid commit(HttpServletRequest request, Context cx) throws Exception
    {
        // Without a license, an err grid is returned and nothing is read or changed.
        if (!isLicensed())
            return HGridBuilder.errToGrid( new Exception("License required to use this feature"));

        String content = getContent(request);
        // Parse failures propagate to op() and come back as an err grid.
        HGrid grid = new HZincReader(content).readGrid();
        HDict meta = grid.meta();
        // Example: meta commit:"update" routes the grid to update(); getStr throws if the tag is
        // absent.
        String commit = meta.getStr("commit");

        switch (commit)
        {
            case "add": return add(grid, cx);
            case "remove": return remove(grid, cx);
            case "update" : return update(grid, cx);
            default: throw new Exception("Unknown commit option: '" + commit + "'");
        }
    }

    private void remove(BComponent c, Context cx)
    {
        // The component is removed through the property that holds it in its parent.
        BComponent parent = c.getParent().asComponent();
        Property p = c.getPropertyInParent();
        parent.remove(p, cx);
    }

    private HGrid remove(HGrid g, Context cx) throws Exception
    {
        LinkedList<HDict> dictList = new LinkedList<HDict>();
        Iterator gridIt = g.iterator();
        while (gridIt.hasNext())
        {
            HRow row = null;
            BComponent c = null;
            HRef id = null;
            HDictBuilder rowDb = new HDictBuilder();
            try
            {
                row = (HRow)gridIt.next();
                id = row.getRef("id");
                rowDb.add("id", id);
                // Remove resolves by id alone, while add and update pass the whole row to the
                // resolver.
                c = ComponentUtil.resolveComponent(id, this, cx);
                remove(c, cx);
                // A marker named success is added to the row result, unlike add and update, which
                // use a "success" string per tag.
                rowDb.add("success");
            }
            catch (Exception e)
            {
                rowDb.add(HaystackUtil.errorToDict(e));
            }
            dictList.add(rowDb.toDict());
        }
        return HGridBuilder.dictsToGrid(dictList.toArray(new HDict[0]));
    }

    private HGrid update(HGrid g, Context cx) throws Exception
    {
        LinkedList<HDict> dictList = new LinkedList<HDict>();
        Iterator gridIt = g.iterator();
        while (gridIt.hasNext())
        {
            HRow row = null;
            BComponent c = null;
            HRef id = null;
            HDictBuilder rowDb = new HDictBuilder();
            try
            {
                row = (HRow)gridIt.next();
                id = row.getRef("id");
                rowDb.add("id",id);

                // get the component
                c = ComponentUtil.resolveComponent(row, this, cx);

                // setup remaining columns
                Iterator<Map.Entry> rowIt = row.iterator();
                String key = null;
                while (rowIt.hasNext())
                {
                    try
                    {
                        Map.Entry entry = rowIt.next();
                        key = (String) entry.getKey();
                        if (!key.equals("id"))
                        {
                            // The raw Haystack value is passed on, and conversion depends on the
                            // slot's current type.
                            Object val = entry.getValue();
                            update(c, key, val, cx);
                            rowDb.add(key,"success");
                        }
                    }
                    catch (Exception e)
                    {
                        rowDb.add(key,HaystackUtil.errorToDict(e));
                    }
                }
            }
            catch (Exception e)
            {
                rowDb.add(HaystackUtil.errorToDict(e));
            }
            dictList.add(rowDb.toDict());
        }
        return HGridBuilder.dictsToGrid(dictList.toArray(new HDict[0]));
    }

    private void update(BComponent c, String pName, Object pValue, Context cx) throws Exception
    {
        // The class of the slot's current value drives conversion; for example, a slot holding a
        // BStatusNumeric has the incoming value rebuilt as that class. A missing slot returns null
        // and gives the error below.
        Object p = c.get(pName);
        if (p != null)
        {
            Class clz = p.getClass();
            BValue propValue = ComponentUtil.makeBValue(clz,pValue);
            if (propValue != null)
                c.set(pName, propValue, cx);
            else
                throw new Exception("Unable to construct object to update");
        }
        else
        {
            throw new Exception("No property named '" + pName + "' could be resolved");
        }
    }
}
