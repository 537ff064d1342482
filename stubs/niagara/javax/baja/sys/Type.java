// Stand-in for the Niagara framework class javax.baja.sys.Type, written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.Constructor;

public final class Type
{
  private final Class<?> cls;
  private final BModule module;
  private final String typeName;

  Type(Class<?> cls, BModule module)
  {
    this.cls = cls;
    this.module = module;
    String n = cls.getSimpleName();
    // The type name is the simple class name with a leading B dropped, so BString gives String.
    // Niagara reads type names from module metadata instead.
    this.typeName = n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n;
  }

  public Class<?> getTypeClass() { return cls; }
  public String getTypeName() { return typeName; }
  public BModule getModule() { return module; }
  public String getTypeSpec() { return module.getModuleName() + ":" + typeName; }
  public String getDisplayName(Context cx) { return typeName; }
  public boolean isSimple() { return BSimple.class.isAssignableFrom(cls); }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  /** A new instance; for simples the DEFAULT (or NULL) constant. */
  public BObject getInstance()
  {
    try
    {
      if (BSimple.class.isAssignableFrom(cls))
      {
        for (String n : new String[] { "DEFAULT", "NULL" })
        {
          try
          {
            java.lang.reflect.Field f = cls.getField(n);
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && cls.isInstance(f.get(null))) return (BObject)f.get(null);
          }
          catch (NoSuchFieldException e) {}
        }
      }
      Constructor<?> c = cls.getDeclaredConstructor();
      c.setAccessible(true);
      return (BObject)c.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot make an instance of " + getTypeSpec(), e);
    }
  }

  public String toString() { return getTypeSpec(); }
}
