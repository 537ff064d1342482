// Stand-in for the Niagara framework class javax.baja.registry.ModuleInfo, written from this module's callers.
package javax.baja.registry;

public class ModuleInfo
{
  private final String name;
  private final String version;

  public ModuleInfo(String name, String version)
  {
    this.name = name;
    this.version = version;
  }

  public String getModuleName() { return name; }
  public String getVendorVersion() { return version; }
}
