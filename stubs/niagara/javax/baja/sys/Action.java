// Stand-in for the Niagara framework class javax.baja.sys.Action, written from this module's callers.
package javax.baja.sys;

public final class Action extends Slot
{
  final BValue parameterDefault;
  Type returnType;
  Class<?> declaringClass;

  Action(String name, int flags, BValue parameterDefault, Type returnType, BFacets facets, boolean frozen)
  {
    super(name, flags, facets, frozen);
    this.parameterDefault = parameterDefault;
    this.returnType = returnType;
  }

  public BValue getParameterDefault() { return parameterDefault; }
  public Type getParameterType() { return parameterDefault == null ? null : parameterDefault.getType(); }
  public Type getReturnType()
  {
    if (returnType == null && declaringClass != null)
    {
      String m = "do" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
      for (Class<?> c = declaringClass; c != null && returnType == null; c = c.getSuperclass())
        for (java.lang.reflect.Method x : c.getDeclaredMethods())
          if (x.getName().equals(m) && BObject.class.isAssignableFrom(x.getReturnType())) { returnType = Sys.loadType(x.getReturnType()); break; }
    }
    return returnType;
  }
}
