// Stand-in for the Niagara framework class javax.baja.sys.Flags, written from this module's callers.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int TRANSIENT = 2;
  public static final int HIDDEN = 4;
  public static final int ASYNC = 16;

  private Flags() {}
}
