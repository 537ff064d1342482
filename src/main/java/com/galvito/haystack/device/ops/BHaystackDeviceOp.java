/*
 * Abstract base component for Haystack ops placed under a device-ops container. Each op holds its
 * name and summary as read-only slots, which toDict() reports, and subclasses produce their reply
 * grid in op(WebOp). Shared helpers encode components into tag dicts, read the request body, find
 * and cache the enclosing local device for the license check, and build error grids.
 */
package com.galvito.haystack.device.ops;

import com.galvito.haystack.server.BHaystackLocalDevice;
import com.galvito.haystack.util.BHaystackTagUtil;

import java.io.BufferedReader;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;

/**
* Base class for Haystack ops served by a device.
*/
public abstract class BHaystackDeviceOp extends BComponent
{
    /**
     * Subclasses set this in their constructors; it names the op in toDict().
     */
    public static final Property op = newProperty(Flags.READONLY,"", null);
    public String getOp() { return getString(op); }    
    public void setOp(String v) { setString(op, v,null); }

    public static final Property summary = newProperty(Flags.READONLY,"", null);
    public String getSummary() { return getString(summary); }    
    public void setSummary(String v) { setString(summary, v,null); }
    
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackDeviceOp.class);

    public boolean isParentLegal(BComponent parent)
    {
        // Either ops container is accepted here, but getDeviceOps() and the logging done through
        // it expect a BHaystackDeviceOps parent.
        return parent instanceof BHaystackDeviceOps || parent instanceof BHaystackClientDeviceOps;
    }

    public BHaystackDeviceOps getDeviceOps()
    {
        return (BHaystackDeviceOps)getParent();
    }

    private BHaystackLocalDevice localDev;
    public BHaystackLocalDevice getLocalDevice()
    {
        // The ancestor walk runs until a device is found and the result is cached. If none is
        // found, null is returned and the walk repeats on the next call.
        if (localDev == null)
        {
            BComplex c = getParent();
            while (c != null)
            {
                if (c instanceof BHaystackLocalDevice)
                {
                    localDev = (BHaystackLocalDevice) c;
                    break;
                }
                else
                {
                    c = c.getParent();
                }
            }
        }
        return localDev;
    }

    public abstract HGrid op(WebOp op);

    /**
    * Encode a component's tags and relations into a dict
    */
    protected final HDict encode(BComponent c)
    {
        // A null component encodes as an empty dict instead of failing.
        if (c == null)
            return HDict.EMPTY;

        HDictBuilder db = new HDictBuilder();
        getDeviceOps().getLogger().finest("Encoding Tags: "+c.getNavOrd());
        // Tags are added before relations into the same builder, so a relation with the same name
        // as a tag replaces that tag.
        BHaystackTagUtil.encodeTags(db, c, false, null, null);
        getDeviceOps().getLogger().finest("Tags Encoded: "+c.getNavOrd());

        getDeviceOps().getLogger().finest("Encoding Relations: "+c.getNavOrd());
        BHaystackTagUtil.encodeRelations(db, c, true);
        getDeviceOps().getLogger().finest("Relations Encoded: "+c.getNavOrd());
        return db.toDict();
    }

    /**
    * Resolve an entity to its component and add its encoded dict to the list
    */
    protected final void encode(Entity en, LinkedList dictList)
    {
        // Entities that have no ord to a component are skipped without logging.
        BOrd o= en.getOrdToEntity().orElse(null);
        if(o==null) return;
        try
        {
            // The ord must resolve to a BComponent. Any failure is logged and the entity is left
            // out of the list.
            BComponent c = (BComponent)o.get();
            getDeviceOps().getLogger().finer("Encoding: "+c.getNavOrd());
            encode(c, dictList);
            getDeviceOps().getLogger().finer("Encoded: "+c.getNavOrd());
        }
        catch(Exception x)
        {
            getDeviceOps().getLogger().fine("Encoding Failed: "+o);
            x.printStackTrace();
        }
    }

    /**
    * Encode a component and add the resulting dict to the list
    */
    protected void encode(BComponent c, LinkedList dictList)
    {
        if(c == null)
            return;

        try
        {
            // Exceptions are caught so one bad component does not stop the caller from listing the
            // rest.
            HDict dict = encode(c);
            dictList.add(dict);
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }

    protected String getContent(HttpServletRequest request)
    {
        // The body is rebuilt line by line with "\n" after each line, so a last line without a
        // newline gains one. On a read error, the text read so far is returned.
        StringBuffer jb = new StringBuffer();
        String line = null;
        try
        {
            BufferedReader reader = request.getReader();
            while ((line = reader.readLine()) != null) {
                jb.append(line + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jb.toString();
    }

    /////////////////////////////////////////////////////////////////////////
    // Utilities
    /////////////////////////////////////////////////////////////////////////

    private Logger log;
    protected final Logger getLogger()
    {
        // Created on first use and named after the module name plus "." plus the type.
        if (log == null)
            log = Logger.getLogger(getType().getModule().getModuleName()+"."+getType());
        return log;
    }

    protected final boolean isLicensed()
    {
        // Licensed when the driver license status is ok or its state is exactly the demo-mode
        // string; either one is enough.
        boolean statusOk = getLocalDevice().getNetwork().getDriver().getLicense().getStatus().equals(BStatus.ok);
        boolean stateDemo = getLocalDevice().getNetwork().getDriver().getLicense().getState().equals("Unlicensed: demo mode");
        return statusOk || stateDemo;
    }

    protected final HGrid makeErrorGrid(String message)
    {
        HDictBuilder b = new HDictBuilder();
        // The err marker and dis message go into the grid meta and the grid has no rows, which is
        // the form HGrid.isErr() checks for.
        b.add("err");
        b.add("dis",message);
        return HGridBuilder.dictsToGrid(b.toDict(), new HDict[0]);
    }

    protected HDict toDict()
    {
        HDictBuilder b = new HDictBuilder();
        // The name and summary pair that describes this op.
        b.add("name", getOp());
        b.add("summary", getSummary());
        return b.toDict();
    }
}
