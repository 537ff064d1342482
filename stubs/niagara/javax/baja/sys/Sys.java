// Stand-in for the Niagara framework class javax.baja.sys.Sys, written from this module's callers.
package javax.baja.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Sys
{
  private static final Map<Class<?>, Type> typesByClass = new ConcurrentHashMap<>();
  private static final Map<String, Type> typesBySpec = new ConcurrentHashMap<>();
  private static final Map<String, BModule> modules = new ConcurrentHashMap<>();
  private static final List<BIService> services = new CopyOnWriteArrayList<>();
  private static volatile BStation station;
  private static volatile boolean steady;

  private Sys() {}

////////////////////////////////////////////////////////////////
// Types and modules
////////////////////////////////////////////////////////////////

  public static Type loadType(Class<?> cls)
  {
    Type t = typesByClass.get(cls);
    if (t != null) return t;
    synchronized (typesByClass)
    {
      t = typesByClass.get(cls);
      if (t == null)
      {
        t = new Type(cls, getModuleForClass(cls));
        typesByClass.put(cls, t);
        typesBySpec.putIfAbsent(t.getTypeSpec(), t);
      }
      return t;
    }
  }

  public static BModule getModuleForClass(Class<?> cls)
  {
    String name = moduleName(cls.getPackage() == null ? "" : cls.getPackage().getName());
    return modules.computeIfAbsent(name, n -> new BModule(n, cls.getPackage() == null ? null : cls.getPackage().getImplementationVersion()));
  }

  /**
   * Module names come from the Java package here: the third part of a javax.baja or com.tridium
   * package, the last part of any other package, and two fixed cases. Niagara instead takes a
   * type's module from the module that declares it.
   */
  static String moduleName(String pkg)
  {
    if (pkg.startsWith("com.galvito.haystack")) return "kodarohaystack";
    if (pkg.equals("javax.baja.sys")) return "baja";
    String[] parts = pkg.split("\\.");
    if (pkg.startsWith("javax.baja.") || pkg.startsWith("com.tridium.")) return parts[2];
    return parts[parts.length - 1];
  }

  /**
   * A spec not yet registered is resolved by scanning the classpath for class files named B plus
   * the type name and loading them so they register. Niagara looks the type up in its module's
   * declared types instead.
   */
  public static Type getType(String spec)
  {
    Type t = typesBySpec.get(spec);
    if (t == null && spec.indexOf(':') > 0)
    {
      findClass(spec.substring(0, spec.indexOf(':')), "B" + spec.substring(spec.indexOf(':') + 1) + ".class");
      t = typesBySpec.get(spec);
    }
    if (t == null) throw new IllegalArgumentException("Unknown type: " + spec);
    return t;
  }

  /** Loads the classes named like the type from the module's packages, so they register their types. */
  private static void findClass(String module, String fileName)
  {
    String[] roots = module.equals("kodarohaystack") ? new String[] { "com/galvito/haystack" }
      : module.equals("baja") ? new String[] { "javax/baja/sys" }
      : new String[] { "javax/baja/" + module, "com/tridium/" + module };
    List<String> names = new ArrayList<>();
    for (String root : roots)
    {
      try
      {
        for (Enumeration<URL> e = Sys.class.getClassLoader().getResources(root); e.hasMoreElements();)
        {
          URL u = e.nextElement();
          if (u.getProtocol().equals("file")) scanDir(new File(u.toURI()), root + "/", fileName, names);
          else if (u.getProtocol().equals("jar"))
          {
            try (JarFile jar = ((JarURLConnection)u.openConnection()).getJarFile())
            {
              for (Enumeration<JarEntry> je = jar.entries(); je.hasMoreElements();)
              {
                String n = je.nextElement().getName();
                if (n.startsWith(root + "/") && n.endsWith("/" + fileName)) names.add(n);
              }
            }
          }
        }
      }
      catch (Exception ignore) {}
    }
    for (String n : names)
    {
      String cls = n.substring(0, n.length() - 6).replace('/', '.');
      if (!moduleName(cls.substring(0, cls.lastIndexOf('.'))).equals(module)) continue;
      try { Class.forName(cls, true, Sys.class.getClassLoader()); } catch (Throwable ignore) {}
    }
  }

  private static void scanDir(File dir, String prefix, String fileName, List<String> out)
  {
    File[] kids = dir.listFiles();
    if (kids == null) return;
    for (File k : kids)
    {
      if (k.isDirectory()) scanDir(k, prefix + k.getName() + "/", fileName, out);
      else if (k.getName().equals(fileName)) out.add(prefix + k.getName());
    }
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  public static BStation getStation() { return station; }

  public static boolean atSteadyState() { return steady; }

  public static File getStationHome()
  {
    return new File(System.getProperty("station.home", "station")).getAbsoluteFile();
  }

  /** Mounts the station tree, starts it (parents first), registers its services and reaches steady state. */
  public static void startStation(BStation s)
  {
    station = s;
    s.mountTree();
    s.startTree();
    steady = true;
    s.steadyTree();
  }

  public static void stopStation()
  {
    BStation s = station;
    if (s == null) return;
    steady = false;
    s.stopTree();
    s.unmountTree();
    services.clear();
    station = null;
  }

////////////////////////////////////////////////////////////////
// Services
////////////////////////////////////////////////////////////////

  static void registerService(BIService s)
  {
    if (!services.contains(s)) services.add(s);
  }

  static void unregisterService(BIService s) { services.remove(s); }

  public static BIService getService(Type type)
  {
    for (BIService s : services)
      for (Type t : s.getServiceTypes())
        if (t.is(type)) return s;
    throw new ServiceNotFoundException(type.getTypeSpec());
  }

  public static BIService[] getServices(Type type)
  {
    List<BIService> list = new ArrayList<>();
    for (BIService s : services)
      for (Type t : s.getServiceTypes())
        if (t.is(type)) { list.add(s); break; }
    return list.toArray(new BIService[0]);
  }
}
