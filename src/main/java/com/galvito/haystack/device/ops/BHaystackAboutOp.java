/*
 * Serves the Haystack "about" request as a one-row grid built from the read-only slots below.
 * started() stamps the boot time and fills the slots; each request then calls update() again
 * before copying the slots into a dict, so station name, time zone and module version are re-read
 * every time. The slots are display mirrors, and about() reads them back apart from serverTime,
 * which it takes fresh from the clock.
 */
package com.galvito.haystack.device.ops;

import java.util.TimeZone;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.ModuleInfo;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BModule;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.web.WebOp;

import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HTimeZone;

/**
 * Haystack "about" op: summary info for the server.
 */
public class BHaystackAboutOp
    extends BHaystackDeviceOp
{
    
    /**
     * update() rewrites this to "3.0" on every refresh, so any other value set on the slot does
     * not last past the next request.
     */
    public static final Property haystackVersion = newProperty(Flags.READONLY,"3.0", null);
    public String getHaystackVersion() { return getString(haystackVersion); }
    public void setHaystackVersion(String v) { setString(haystackVersion, v,null); }

    /**
     * Filled by update() from the zone of the current BAbsTime, so it follows the station's
     * default zone rather than a configured one.
     */
    public static final Property tz = newProperty(Flags.READONLY,BTimeZone.DEFAULT,null);
    public BTimeZone getTz(){return(BTimeZone)get(tz);}
    public void setTz(BTimeZone v){set(tz,v,null);}
    
    public static final Property serverName = newProperty(Flags.READONLY,"", null);
    public String getServerName() { return getString(serverName); }
    public void setServerName(String v) { setString(serverName, v,null); }
    
    /**
     * The default is the time when the type was loaded; update() overwrites it, but about()
     * reports its own BAbsTime.now() instead of this slot.
     */
    public static final Property serverTime = newProperty(Flags.READONLY,BAbsTime.now(), null);
    public BAbsTime getServerTime() { return (BAbsTime) get(serverTime); }
    public void setServerTime(BAbsTime v) { set(serverTime, v,null); }
    
    /**
     * Set only in started(), so it stays fixed across requests until the component is started
     * again.
     */
    public static final Property serverBootTime = newProperty(Flags.READONLY,BAbsTime.NULL, null);
    public BAbsTime getServerBootTime() { return (BAbsTime) get(serverBootTime); }
    public void setServerBootTime(BAbsTime v) { set(serverBootTime, v,null); }
    
    public static final Property productName = newProperty(Flags.READONLY,"AcmeHaystack",null);
    public String getProductName() { return getString(productName); }
    public void setProductName(String v) { setString(productName, v,null); }
    
    public static final Property productUri = newProperty(Flags.READONLY,"", null);
    public String getProductUri() { return getString(productUri); }
    public void setProductUri(String v) { setString(productUri, v,null); }
    
    public static final Property productVersion = newProperty(Flags.READONLY,"", null);
    public String getProductVersion() { return getString(productVersion); }
    public void setProductVersion(String v) { setString(productVersion, v,null); }
    
    public static final Property moduleName = newProperty(Flags.READONLY,"galvitoHaystack",null);
    public String getModuleName() { return getString(moduleName); }
    public void setModuleName(String v) { setString(moduleName, v,null); }
    
    public static final Property moduleVersion = newProperty(Flags.READONLY,"", null);
    public String getModuleVersion() { return getString(moduleVersion); }
    public void setModuleVersion(String v) { setString(moduleVersion, v,null); }


    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHaystackAboutOp.class);

    ////////////////////////////////////////////////
    // Abstract Methods
    ////////////////////////////////////////////////

    /** Constructor */
    public BHaystackAboutOp()
    {
        // The op name and summary set here are what the base class reports through toDict().
        setOp("about");
        setSummary("Summary info for server");
    }

    @Override
    public HGrid op(WebOp op)
    {
        // dictToGrid yields a grid with one row whose columns are the tags of the about dict.
        return HGridBuilder.dictToGrid(about());
    }
    
    @Override
    public void started()
    {
        // The boot time is recorded before the first refresh, so both are in place before any
        // request arrives.
        setServerBootTime(BAbsTime.now());
        update();
    }

    /////////////////////////////////////////////////////////////////////////
    // About
    /////////////////////////////////////////////////////////////////////////

    private HDict about()
    {
        // Refresh first so the reported values match the station now, not the values cached at
        // start.
        update();
        HDictBuilder dictBuilder = new HDictBuilder();
        dictBuilder.add("haystackVersion", getHaystackVersion());
        
        // The Baja zone is converted to a Java TimeZone and then to a Haystack zone, and the dict
        // stores that zone's string form, not the HTimeZone itself.
        TimeZone tz = getTz().getJavaTimeZone();
        HTimeZone hTz = HTimeZone.make(tz);
        dictBuilder.add("tz", hTz.toString());                

        dictBuilder.add("serverName", getServerName());
        // This is a second now() call, so it can be a few milliseconds later than the serverTime
        // slot that update() just wrote.
        dictBuilder.add("serverTime", HDateTime.make(BAbsTime.now().getMillis()));
        dictBuilder.add("serverBootTime", HDateTime.make(getServerBootTime().getMillis()));
        dictBuilder.add("productName", getProductName());
        dictBuilder.add("productUri", getProductUri());
        dictBuilder.add("productVersion", getProductVersion());
        dictBuilder.add("moduleName", getModuleName());
        dictBuilder.add("moduleVersion", getModuleVersion());
        return dictBuilder.toDict();
    }

    private void update(){
        setHaystackVersion("3.0");
        setTz(BAbsTime.now().getTimeZone());
        setServerName(Sys.getStation().getStationName());
        setServerTime(BAbsTime.now());
        setProductName("AcmeHaystack");
        setProductUri("http://www.acme.example/products/driver-software.html");

        // The module that contains this class supplies the module name, and its vendor version at
        // the runtime profile is reported as both productVersion and moduleVersion.
        BModule module = Sys.getModuleForClass(getClass());
        ModuleInfo info = module.getModuleInfo(RuntimeProfile.rt);
        setProductVersion(info.getVendorVersion().toString());
        setModuleName(module.getModuleName());
        setModuleVersion(info.getVendorVersion().toString());
    }
}
