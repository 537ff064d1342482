/*
 * Holds connection settings for a Haystack server and talks to it through a lazily opened client.
 * ping reconnects, fetches the server's about dict, ops grid and formats grid, checks that the
 * expected ops and formats are present, and publishes each as pretty Zinc in a read-only property.
 * getSites reads every site record and merges it into the BHaystackSite components below this
 * service, updating those whose id matches and adding the rest. The client field is shared state:
 * getClient and getSites open it when it is null.
 */
package com.galvito.haystack.core;

import com.galvito.haystack.util.HaystackUtil;
import com.tridium.util.ComponentTreeCursor;

import java.util.ArrayList;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;
import org.projecthaystack.client.HClient;

public class BHaystackService 
    extends BComponent
{
  /*-
  class BHaystackService
  {
    properties
    {
      url: String "http://server/haystack/"
      user: String ""
      password: String ""
      
      about: String
        flags = readonly
        multiLine = true
        fieldWidth = 120
        
      ops: String
        flags = readonly
        multiLine = true
        fieldWidth = 120
        
      formats: String
        flags = readonly
        multiLine = true
        fieldWidth = 120
    }

    actions
    {
      connect()
      ping()
      getSites()
      query(query: BString = "")
    }
  }
  -*/

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  //<editor-fold defaultstate="collapsed" desc="business properties">
  public static final Property url = newProperty(0, "http://server/haystack/", null);

  public String getUrl()             { return getString(url); }
  public void setUrl(String v)       { setString(url, v, null); }
  
  public static final Property user = newProperty(0, "", null);

  public String getUser()             { return getString(user); }
  public void setUser(String v)       { setString(user, v, null); }
  
  public static final Property password = newProperty(0, "", null);

  public String getPassword()             { return getString(password); }
  public void setPassword(String v)       { setString(password, v, null); }
  //</editor-fold>

  public static final Property about = newProperty(Flags.READONLY, "", BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

  /** Get the <code>about</code> property.*/
  public String getAbout()             { return getString(about); }

  /** Set the <code>about</code> property.*/
  public void setAbout(String v)       { setString(about, v, null); }

  public static final Property ops = newProperty(Flags.READONLY, "", BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

  /** Get the <code>ops</code> property.*/
  public String getOps()             { return getString(ops); }

  /** Set the <code>ops</code> property.*/
  public void setOps(String v)       { setString(ops, v, null); }

  public static final Property formats = newProperty(Flags.READONLY, "", BFacets.make(BFacets.make("multiLine", true), BFacets.make("fieldWidth", 120)));

  /** Get the <code>formats</code> property.*/
  public String getFormats()             { return getString(formats); }

  /** Set the <code>formats</code> property.*/
  public void setFormats(String v)       { setString(formats, v, null); }

  /** Slot for the <code>connect</code> action. */
  public static final Action connect = newAction(0, null);
  
  /** Invoke the <code>connect</code> action.*/
  public void connect()           { invoke(connect, null, null); }
  

  /** Slot for the <code>ping</code> action. */
  public static final Action ping = newAction(0, null);
  
  /** Invoke the <code>ping</code> action.*/
  public void ping()           { invoke(ping, null, null); }
 
  /** Slot for the <code>getSites</code> action. */
  public static final Action getSites = newAction(0, null);
  
  /** Invoke the <code>getSites</code> action.*/
  public void getSites()           { invoke(getSites, null, null); }
  
  /** Slot for the <code>query</code> action. */
  public static final Action query = newAction(0, BString.make(""), null);
  
  /** Invoke the <code>query</code> action.*/
  public void query(BString arg)           { invoke(query, arg, null); }
  
  
  @Override
  public Type getType()              { return TYPE; }
  /** The <code>type</code> property. */
  public static final Type TYPE = Sys.loadType(BHaystackService.class);

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private HGalvitoClient client;
  
  /**
   * These hold the latest server responses, written by about, ops and formats and read by the
   * verify steps and the pretty-printed properties.
   */
  private HDict hAbout;
  private HGrid hOps;
  private HGrid hFormats;

////////////////////////////////////////////////////////////////
// Client
////////////////////////////////////////////////////////////////

  public void doConnect()
  {
    // Replaces any earlier client; each connect opens a fresh one from the current url, user and
    // password.
    client = HGalvitoClient.open(getUrl(), getUser(), getPassword());
  }
  
  public void doPing()
    throws Exception
  {
    // Invoking connect runs doConnect, so every ping starts with a fresh client.
    connect();
    about(); 
    setAbout(HaystackUtil.getZincPretty(hAbout)); 
    // Each fetch must come before its verify step, since verifyOps and verifyFormats read the
    // cached grids.
    ops();   
    verifyOps();
    setOps(HaystackUtil.getZincPretty(hOps));
    formats(); 
    verifyFormats();
    setFormats(HaystackUtil.getZincPretty(hFormats));
  }
  
  public void doGetSites()
  {
    if (client == null) 
      connect();
    // Reads all records carrying the site tag.
    HGrid sites = client.readAll("site");
    // The existing sites are captured once, so sites added in this pass are not compared against
    // later rows; two rows with one id would both be added.
    BHaystackSite[] curSites = getHaystackSites();
    
    int numRows = sites.numRows();
    for (int i=0; i<numRows; ++i)
    {
      HDict hSite = sites.row(i);
      BHaystackSite site = new BHaystackSite(hSite);
      String nid = hSite.id().toString();
      boolean exist = false;
      // There is no break, so every existing site with the matching id is updated.
      for (int j=0;j<curSites.length; ++j)
      {
        String eid = curSites[j].getId().toString();
        if (nid.equals(eid))
        {
          curSites[j].setDict(hSite);
          // changed refreshes tags only while the component is running, so this explicit call also
          // covers sites that are not running.
          curSites[j].updateTags();
          exist = true;
        }
      }
      
      if (!exist)
      {
        // The constructor's setDict does not refresh tags on a site that is not yet running, so
        // updateTags follows the add.
        add("Site1?", site);
        site.updateTags();
      }
    }
  }

  public HClient getClient()
  {
    // Connects on first use when no client exists yet.
    if (client == null) connect();
    return client;
  }
  
  public BHaystackSite[] getHaystackSites() {
    // Walks the component tree below this service and collects each BHaystackSite found, then
    // copies them into a typed array; the result is empty when there are none.
    ComponentTreeCursor cur = new ComponentTreeCursor(this, null);
    ArrayList ret = new ArrayList();
    while(cur.next(BHaystackSite.class)) {
      ret.add(cur.get());
    }
    BHaystackSite[] ary = new BHaystackSite[ret.size()];
    return (BHaystackSite[])ret.toArray(ary);
  }
  
  private void about()
  {
    hAbout = client.about();
  }

  public void commit(HDict dict, String op)
    throws Exception
  {
    
  }

  private void ops()
  {
    hOps = client.ops();
  }

  private void formats()
  {
    hFormats = client.formats();
  }

  private void verifyOps()
    throws Exception
  {
    // Checks that the ops grid has name and summary columns and that its name column lists about,
    // ops, formats and read.
    client.verify(hOps.col("name") != null);
    client.verify(hOps.col("summary") != null);
    verifyGridContains(hOps, "name", "about");
    verifyGridContains(hOps, "name", "ops");
    verifyGridContains(hOps, "name", "formats");
    verifyGridContains(hOps, "name", "read");
  }

  private void verifyFormats()
    throws Exception
  {
    // Checks for the mime, receive and send columns and that text/plain and text/zinc appear among
    // the mime values.
    client.verify(hFormats.col("mime") != null);
    client.verify(hFormats.col("receive") != null);
    client.verify(hFormats.col("send") != null);
    verifyGridContains(hFormats, "mime", "text/plain");
    verifyGridContains(hFormats, "mime", "text/zinc");
  }

////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

  /**
   * Verify that 'g' contains a row where 'col' equals 'val'.
   */
  void verifyGridContains(HGrid g, String col, String val)
  {
    // Wraps the text in HStr so it is compared with Haystack string equality against each cell.
    verifyGridContains(g, col, HStr.make(val));
  }

  /**
   * Verify that 'g' contains a row where 'col' equals 'val'.
   */
  void verifyGridContains(HGrid g, String col, HVal val)
  {
    boolean found = false;
    for (int i=0; i<g.numRows(); ++i)
    {
      // get with false returns null for a row lacking the column, so such rows are skipped; the
      // scan stops at the first match.
      HVal x = g.row(i).get(col, false);
      if (x != null && x.equals(val)) { found = true; break; }
    }

    // When no row matches, the failure is printed with the column and value, then reported through
    // client.fail.
    if (!found)
    {
      System.out.println("verifyGridContains " + col + "=" + val + " failed!");
      client.fail();
    }
  }
}
