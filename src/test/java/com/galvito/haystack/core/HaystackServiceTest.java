/*
 * Adds a Haystack service to the station's Services, then connects it and pings it. It checks that
 * the about, ops and formats text reflect the server. It calls `getSites` twice and checks that
 * site s1 ends up as exactly one child carrying its tags.
 */
package com.galvito.haystack.core;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import javax.baja.sys.BComponent;

import org.junit.Test;
import org.projecthaystack.HRef;

/** J9: a HaystackService in the example station, against the stand-in server. */
public class HaystackServiceTest
{
  @Test
  public void pingShowsAboutOpsFormatsAndGetSitesAddsSites() throws Exception
  {
    BHaystackService svc = new BHaystackService();
    svc.setUrl(serverUrl());
    svc.setUser(USER);
    svc.setPassword(PASS);
    ((BComponent)station().get("Services")).add("HaystackService", svc);
    svc.connect();
    svc.ping();
    assertTrue(svc.getAbout().contains("whoami:\"" + USER + "\""));
    assertTrue(svc.getOps().contains("name:\"read\""));
    assertTrue(svc.getFormats().contains("mime:\"text/plain\""));

    // The second call checks that an existing site child is updated rather than added again.
    svc.getSites();
    svc.getSites();
    int found = 0;
    for (BHaystackSite s : svc.getHaystackSites())
      if (s.getId().equals(HRef.make("s1")))
      {
        found++;
        assertTrue(s.getTags().contains("dis:\"Main Site\""));
      }
    assertEquals("one child per site, updated on the next getSites", 1, found);
  }
}
