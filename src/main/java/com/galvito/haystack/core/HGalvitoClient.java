package com.galvito.haystack.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HMarker;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.HVal;
import org.projecthaystack.client.CallErrException;
import org.projecthaystack.client.HClient;

/**
 * Haystack client adding support for commit requests that separate
 * persistent and transient tags.
 */
public class HGalvitoClient extends HClient {

//////////////////////////////////////////////////////////////////////////
// Static Utilities
//////////////////////////////////////////////////////////////////////////

    /**
     * Open a connection to a HTTP REST API URI.  The URI must point
     * to the base of the API such as "http://host/api/".  An username and
     * a password key are passed to the authentication mechanism.
     */
    public static HGalvitoClient open(String uri, String user, String pass) {
        // The returned client has already run open(), so it is ready for calls.
        HGalvitoClient client = new HGalvitoClient(uri, user, pass);
        client.open();
        return client;
    }

    /**
     * Open a connection to a HTTP REST API URI.  The URI must point
     * to the base of the API such as "http://host/api/".  An username and
     * a password key are passed to the authentication mechanism.
     */
    public static HGalvitoClient open(String uri, String user, String pass, int connTimeout, int readTimeout) {
        // Same as the three-argument open(), but the timeouts are applied before open() runs.
        HGalvitoClient client = new HGalvitoClient(uri, user, pass, connTimeout, readTimeout);
        client.open();
        return client;
    }

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param uri The URI to the HTTP REST service
     * @param user The username to authenticate with
     * @param pass The password to authenticate with
     */
    public HGalvitoClient(String uri, String user, String pass) {
        super(uri, user, pass);
    }

    /**
     * Constructor
     *
     * @param uri The URI to the HTTP REST service
     * @param user The username to authenticate with
     * @param pass The password to authenticate with
     * @param connTimeout The HTTP connection timeout in milliseconds
     * @param readTimeout The HTTP read timeout in milliseconds
     */
    public HGalvitoClient(String uri, String user, String pass, int connTimeout, int readTimeout) {
        super(uri, user, pass);
        // Timeouts are set before any call, so the open() in the static factory already uses them.
        this.setConnectTimeout(connTimeout);
        this.setReadTimeout(readTimeout);
    }

    /**
     * Commit the changes in the grid using the given commit option.
     *
     * @param req The grid to commit
     * @param op The commit option: add,update,remove
     * @return the combined response grid
     * @throws CallErrException if the response is returned as err grid
     */
    public HGrid commit(HGrid req, String op) throws Exception
    {

        // Only an err grid throws here; any other response is returned to the caller unchanged.
        HGrid res = commitGrid(req, op);
        if (res.isErr()) {
          throw new CallErrException(res);
        }
        return res;
    }


    /**
    * Commit the grid using the specified commit operation.
    * Persistent tags are committed first, transient tags are then
    * committed as an update and both responses are combined.
    */
    private HGrid commitGrid(HGrid grid, String op) throws Exception
    {
        // The caller's grid meta is kept, and the "commit" tag is set to op, replacing any value
        // the request already carried.
        HDictBuilder metaBuilder = new HDictBuilder();
        metaBuilder.add(grid.meta());
        metaBuilder.add("commit", op);
        HDict meta = metaBuilder.toDict();

        try
        {
            // Index 0 holds the persistent tags and index 1 the transient tags, each keyed by the
            // row id. A row with both kinds of tag appears in both arrays.
            HRow[][] rows = getRowsWithTransient(grid);
            HGrid persGrid = HGridBuilder.dictsToGrid(meta, rows[0]);
            // The persistent commit is sent first so its response can supply mod for the transient
            // rows. An empty persistent grid is not sent, and pResp stays null.
            HGrid pResp = null;
            if (!persGrid.isEmpty())
                pResp = call("commit", persGrid);

            // Transient Rows
            metaBuilder.add(meta);
            // Transient tags are always committed as "update" with the transient marker, whatever
            // op was used for the persistent tags.
            metaBuilder.add("commit", "update");
            metaBuilder.add("transient", HMarker.VAL);
            // Transient rows whose id came back in the persistent response carry that response's
            // mod instead of the request's.
            HDict[] transDicts = appendMod(pResp, rows[1]);
            HGrid transGrid = HGridBuilder.dictsToGrid(metaBuilder.toDict(), transDicts);
            HGrid tResp = null;
            if (!transGrid.isEmpty()) {
                tResp = call("commit", transGrid);
            }

            // Combine Responses
            return combine(pResp, tResp);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
    * Unit verification.
    */
    public void fail() { verify(false); }
    /**
     * Throws when b is false. Otherwise it counts the check on this instance and in the count
     * shared by all instances.
     */
    public void verify(boolean b)
    {
        if (!b) throw new RuntimeException("Test failed");
        verified++;
        totalVerified++;
    }
    private int verified;
    public static int totalVerified;

    private HRow[] getAllRows(HGrid grid)
    {
        if (grid == null)
            return new HRow[0];
        // A null grid gives an empty array, so callers can pass a response that was never sent.
        Iterator it = grid.iterator();
        HRow[] rows = new HRow[grid.numRows()];
        int ix=0;
        while (it.hasNext()) {
            rows[ix] = (HRow)it.next();
            ix++;
        }
        return rows;
    }

    /**
     * The result keeps the order and length of dstRows. Rows with a matching id in src are rebuilt
     * with src's mod (none when src's row has none); the others pass through as they are.
     */
    private HDict[] appendMod(HGrid src, HRow[] dstRows)
    {
        HRow[] srcRows = getAllRows(src);
        HDict[] rows = new HDict[dstRows.length];
        for (int i = 0; i<dstRows.length; i++)
        {
            HRow srcRow = getRow(srcRows, dstRows[i].id());
            HDictBuilder b = new HDictBuilder();
            if (srcRow != null)
            {
                b.add(dstRows[i]);
                b.add("mod",srcRow.get("mod",false));
                rows[i] = b.toDict();
            }
            else
            {
                rows[i] = dstRows[i];
            }
        }
        return rows;
    }

    /**
     * Matches an equal ref, or an id whose string contains "r:" followed by the given id's string.
     * Returns the first match, or null if nothing matches or rows is empty.
     */
    private HRow getRow(HRow[] rows, HRef id)
    {
        for (int i=0; i<rows.length; i++)
        {
            if (rows[i].id().equals(id))
                return rows[i];
            if (rows[i].id().toString().contains("r:" + id.toString()))
                return rows[i];
        }
        return null;
    }

    /**
     * Each grid1 row is merged with the grid2 row of the same id, and grid2's value wins when both
     * set a tag. Then grid2 rows whose id no grid1 row has are appended. The result is built with no
     * meta of its own.
     */
    private HGrid combine(HGrid grid1, HGrid grid2)
    {
        HRow[] rows1 = getAllRows(grid1);
        HRow[] rows2 = getAllRows(grid2);
        ArrayList<HDict> rowList = new ArrayList<HDict>();
        for (int i = 0; i<rows1.length; i++)
        {
            HDictBuilder b = new HDictBuilder();
            b.add(rows1[i]);
            HRow row = getRow(rows2, rows1[i].id());
            if (row != null)
                b.add(row);
            rowList.add(b.toDict());
        }
        for (int i = 0; i<rows2.length; i++)
            if (getRow(rows1, rows2[i].id()) == null)
                rowList.add(rows2[i]);

        HDict[] rows = new HDict[rowList.size()];
        return HGridBuilder.dictsToGrid(rowList.toArray(rows));
    }

    /**
     * Returns {persistent rows, transient rows}. Each tag is placed by isTransient, and a row adds
     * an entry to a side only if it has at least one tag of that kind.
     */
    private HRow[][] getRowsWithTransient(HGrid grid)
    {
        Iterator gridIt = grid.iterator();
        ArrayList<HDict> transientRows = new ArrayList<HDict>();
        ArrayList<HDict> persistentRows = new ArrayList<HDict>();
        while (gridIt.hasNext())
        {
            HRow row = (HRow)gridIt.next();
            Iterator rowIt = row.iterator();
            HDictBuilder transientDicts = new HDictBuilder();
            HDictBuilder persistentDicts = new HDictBuilder();
            boolean hasTransient = false, hasPersistent = false;
            while (rowIt.hasNext())
            {
                Map.Entry e = (Map.Entry)rowIt.next();
                String key = (String)e.getKey();
                HVal rowVal = row.get(key,false);
                HDictBuilder dict = new HDictBuilder();
                dict.add(key, rowVal);
                if (isTransient(key))
                {
                    transientDicts.add(dict.toDict());
                    hasTransient = true;
                }
                else
                {
                    persistentDicts.add(dict.toDict());
                    hasPersistent = true;
                }
            }

            // Only need the id and mod when passing in the transient rows
            if (hasTransient)
            {
                // id and mod let the server match the transient update to the record it belongs
                // to.
                transientDicts.add("id",row.id());
                transientDicts.add("mod",row.get("mod",false));
                HDict transientRow = transientDicts.toDict();
                transientRows.add(transientRow);
            }

            if (hasPersistent)
            {
                persistentDicts.add("id",row.get("id",false));
                persistentDicts.add("mod",row.get("mod",false));
                HDict persistentRow = persistentDicts.toDict();
                persistentRows.add(persistentRow);
            }
        }

        HDict[] tDicts = new HDict[transientRows.size()];
        HDict[] pDicts = new HDict[persistentRows.size()];
        tDicts = transientRows.toArray(tDicts);
        pDicts = persistentRows.toArray(pDicts);

        HRow[] tRows = getAllRows(HGridBuilder.dictsToGrid(tDicts));
        HRow[] pRows = getAllRows(HGridBuilder.dictsToGrid(pDicts));
        return new HRow[][] {pRows, tRows};
    }

    /**
     * A key counts as transient only when transientMap maps it to "transientOnly". Keys absent
     * from the map are persistent.
     */
    private boolean isTransient(String key)
    {
        try
        {
            return transientMap.get(key).equals("transientOnly");
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    /**
     * These tags are always sent in the separate transient update. Adding a key here moves it out
     * of the persistent commit.
     */
    private static final HashMap<String, String> transientMap = transientMap();
    private static HashMap<String, String> transientMap()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("connState", "transientOnly");
        map.put("connStatus", "transientOnly");
        map.put("connErr", "transientOnly");
        map.put("curVal", "transientOnly");
        map.put("curStatus", "transientOnly");
        map.put("curErr", "transientOnly");
        map.put("writeVal", "transientOnly");
        map.put("writeLevel", "transientOnly");
        map.put("writeStatus", "transientOnly");
        map.put("writeErr", "transientOnly");
        map.put("nextTime", "transientOnly");
        map.put("nextVal", "transientOnly");
        map.put("hisStatus", "transientOnly");
        map.put("hisErr", "transientOnly");
        return map;
    }



}
