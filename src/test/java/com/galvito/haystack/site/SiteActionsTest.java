/*
 * Checks the actions of site, equip and point components against the Haystack test server: poll
 * rereads a record by id, write commits the edited tags as an update, and discovery lists equips
 * and points by reference. serverUpdate changes records directly through an HClient, so the
 * station sees the change only when it polls. Both tests share one connected device that device
 * creates on first use.
 */
package com.galvito.haystack.site;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.BHaystackDevice;
import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.core.BHaystackPoint;
import com.galvito.haystack.core.BHaystackSite;

import java.util.ArrayList;
import java.util.List;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRef;
import org.projecthaystack.UnknownNameException;
import org.projecthaystack.client.HClient;
import org.junit.Test;

/** J15: poll, write, discoverEquip and discoverPoints of HaystackSite / Equip / Point. */
public class SiteActionsTest
{
  /**
   * Shared by both tests; created on first use and never reset.
   */
  private static BHaystackDevice device;

  /**
   * synchronized so the device is created only once; connectedNetwork still runs on every call.
   */
  private static synchronized BHaystackDevice device() throws Exception
  {
    connectedNetwork();
    if (device == null) device = connectedDevice("SiteActions");
    return device;
  }

  /** Changes a record on the server behind the station's back. */
  private static void serverUpdate(HDict row) throws Exception
  {
    HDict meta = new HDictBuilder().add("commit", "update").toDict();
    // An anonymous HClient subclass whose instance initializer sends the commit, so the client is
    // built and used in one expression with commit:update meta and the single row.
    new HClient(serverUrl(), USER, PASS) {{ call("commit", HGridBuilder.dictsToGrid(meta, new HDict[] { row })); }};
  }

  @Test
  public void pollWriteAndDiscoverFollowTheServerRecords() throws Exception
  {
    BHaystackDevice d = device();
    // Only the id is given; the rest of the record is expected to arrive from the server on poll.
    BHaystackSite site = new BHaystackSite(new HDictBuilder().add("id", HRef.make("s1")).toDict());
    d.getSites().add("mainSite", site);

    // poll reads the record again by id, after the server changed it
    serverUpdate(new HDictBuilder().add("id", HRef.make("s1")).add("geoCity", "Springfield").toDict());
    site.poll();
    // dis comes from the server's record, not from the dict the site was built with.
    assertEquals("Main Site", site.getDict().getStr("dis"));
    assertEquals("Springfield", site.getDict().getStr("geoCity"));
    assertTrue(site.getTags().contains("geoCity:\"Springfield\"\n"));

    // write commits the edited tags as an update
    site.setTagsZinc(new HDictBuilder().add(site.getDict()).add("area", 1200).toDict().toString());
    site.write();
    // Read back from the server through the device to confirm the update reached it.
    assertEquals(1200, d.readById(HRef.make("s1")).getDouble("area"), 0);

    // the site's equips, and an equip's own points
    List<String> equips = new ArrayList<>();
    for (BHaystackEquip e : site.discoverEquip(d)) equips.add(e.getId().val);
    assertTrue(equips.containsAll(List.of("e1", "e2")));
    List<String> points = new ArrayList<>();
    for (BHaystackPoint p : new BHaystackEquip(d.readById(HRef.make("e1"))).discoverPoints(d)) points.add(p.getId().val);
    assertTrue(points.containsAll(List.of("p1", "p3", "p4")));
    // p2 sits under e2, not e1, so it is left out of e1's points.
    assertFalse(points.contains("p2"));
  }

  @Test
  public void aDictWithNoIdIsNeitherPolledNorWritten() throws Exception
  {
    BHaystackDevice d = device();
    BHaystackSite site = new BHaystackSite(new HDictBuilder().add("dis", "No id site").add("site").toDict());
    d.getSites().add("noIdSite", site);
    String zinc = site.getTagsZinc();
    // poll needs the id tag; the missing name comes back as UnknownNameException's message, and
    // the tags must stay unchanged.
    try { site.poll(); fail("polled"); } catch (UnknownNameException e) { assertEquals("id", e.getMessage()); }
    assertEquals(zinc, site.getTagsZinc());
    try { site.write(); fail("written"); } catch (Exception expected) { }
    // No record with that dis reached the server.
    assertTrue(d.readAll("dis==\"No id site\"").isEmpty());
  }
}
