// Stand-in for the Niagara framework class javax.baja.sys.BModule, written from this module's callers.
package javax.baja.sys;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.ModuleInfo;

public final class BModule
{
  private final String name;
  private final String version;

  BModule(String name, String version)
  {
    this.name = name;
    this.version = version == null ? "0.0" : version;
  }

  public String getModuleName() { return name; }
  public ModuleInfo getModuleInfo(RuntimeProfile profile) { return new ModuleInfo(name, version); }
  public String toString() { return name; }
}
