package com.galvito.haystack;

import static com.galvito.haystack.TestStation.*;
import static org.junit.Assert.*;

import com.galvito.haystack.util.BHaystackLicense;
import com.tridium.platform.BSystemPlatformService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.baja.status.BStatus;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J2: the licence under the driver, with no valid key (none is ever made): the demo state, the
 * licenses file, usage. The second test leaves the demo state, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseTest
{
  private static final File FILE = new File("target/station/licenses/license." + BHaystackLicense.TYPE.getModule().getModuleName());
  private static final String HOST = new BSystemPlatformService().getHostId().replace('O', '0');
  private static byte[] saved;

  private static String code(int connections) { return (HOST + ":KODAROHAYSTACK:" + connections).toUpperCase(); }

  /** Before the station starts, its licenses file holds a (not valid) key for the code in use. */
  @BeforeClass
  public static void keyInFile() throws Exception
  {
    saved = FILE.exists() ? Files.readAllBytes(FILE.toPath()) : null;
    FILE.getParentFile().mkdirs();
    Files.write(FILE.toPath(), (code(0) + "=not-a-key").getBytes(StandardCharsets.UTF_8));
  }

  @AfterClass
  public static void restoreFile() throws Exception
  {
    if (saved != null) Files.write(FILE.toPath(), saved); else FILE.delete();
  }

  @Test
  public void a_withoutValidKeyTheDriverRunsInDemoAndCountsDevices() throws Exception
  {
    station();
    BHaystackLicense lic = driver().getLicense();
    assertEquals(code(0), lic.getProductCode());
    assertEquals("not-a-key", lic.getLicenseKey());
    assertEquals(BStatus.fault, lic.getStatus());
    assertEquals("Unlicensed: demo mode", lic.getState());

    // the demo state lets licence-gated ops run: a commit adds two devices
    String netId = "@" + station().getStationName() + "-" + network().getHandle();
    String reply = http("commit", "ver:\"3.0\" commit:\"add\"\nid,licA,licB\n" + netId
        + ",{type:\"kodarohaystack:HaystackDevice\"},{type:\"kodarohaystack:HaystackDevice\"}\n", null);
    assertTrue(reply, reply.contains("\"success\",\"success\""));

    String licId = "@" + station().getStationName() + "-" + lic.getHandle();
    reply = http("invokeAction", "ver:\"3.0\" id:" + licId + " action:\"updateUsage\"\nempty\n", null);
    int devices = network().getAllDevices().size();
    assertTrue(devices >= 2);
    assertTrue(reply, reply.contains("\"" + devices + "\""));
    assertEquals(devices, lic.getConnectionsUsed());
  }

  @Test
  public void b_newConnectionsGiveANewCodeSavedWithTheKey() throws Exception
  {
    BHaystackLicense lic = driver().getLicense();
    lic.setConnections(3);
    assertEquals(code(3), lic.getProductCode());
    assertEquals("Restart required", lic.getState());
    String file = new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8);
    assertEquals(code(0) + "=not-a-key\n" + code(3) + "=not-a-key", file.replace("\r", ""));

    // out of the demo state, licence-gated ops are refused
    String reply = http("commit", "ver:\"3.0\" commit:\"add\"\nid,licC\n@" + station().getStationName() + "-"
        + network().getHandle() + ",{type:\"kodarohaystack:HaystackDevice\"}\n", null);
    assertTrue(reply, reply.contains("License required to use this feature"));
  }
}
