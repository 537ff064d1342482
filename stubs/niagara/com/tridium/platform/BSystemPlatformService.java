// Stand-in for the Niagara framework class com.tridium.platform.BSystemPlatformService, written from this module's callers.
package com.tridium.platform;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The platform service; its host id is derived from this machine's machine-id (else its hostname). */
public class BSystemPlatformService extends BComponent implements BIService
{
  public static final Type TYPE = Sys.loadType(BSystemPlatformService.class);
  public Type getType() { return TYPE; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() {}
  public void serviceStopped() {}

  /** e.g. "Linux-1A2B3C4D-5E6F7A8B": the OS name and a digest of the machine's identity. */
  public String getHostId()
  {
    String machine;
    try { machine = new String(Files.readAllBytes(Paths.get("/etc/machine-id")), StandardCharsets.UTF_8).trim(); }
    catch (Exception e) { machine = ""; }
    if (machine.isEmpty())
    {
      try { machine = InetAddress.getLocalHost().getHostName(); }
      catch (Exception e) { machine = String.valueOf(System.getenv("HOSTNAME")); }
    }
    String hex = UUID.nameUUIDFromBytes(machine.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").toUpperCase();
    return System.getProperty("os.name").split(" ")[0] + "-" + hex.substring(0, 8) + "-" + hex.substring(8, 16);
  }
}
