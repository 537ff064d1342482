// Stand-in for the Niagara framework class javax.baja.sys.Flags, written from this module's callers.
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY = 1;
  public static final int TRANSIENT = 2;
  public static final int HIDDEN = 4;
  public static final int SUMMARY = 8;
  public static final int ASYNC = 16;
  public static final int OPERATOR = 32;
  public static final int DEFAULT_ON_CLONE = 64;
  public static final int CONFIRM_REQUIRED = 128;

  private Flags() {}

  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
  public static boolean isTransient(BComplex c, Slot s) { return (c.getFlags(s) & TRANSIENT) != 0; }
}
