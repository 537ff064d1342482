// Stand-in for the Niagara framework class javax.baja.workbench.mgr.MgrTypeInfo, written from this module's callers.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

/** A type a manager can create. */
public class MgrTypeInfo
{
  private final Type type;

  private MgrTypeInfo(Type type) { this.type = type; }

  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }

  public Type getType() { return type; }
  public BComponent newInstance() { return (BComponent)type.getInstance(); }
}
