// Stand-in for the Niagara framework class javax.baja.sys.BFrozenEnum, written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BFrozenEnum extends BEnum
{
  public static final Type TYPE = Sys.loadType(BFrozenEnum.class);

  private static final Map<Class<?>, BEnumRange> ranges = new ConcurrentHashMap<>();

  private final int ordinal;

  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public String getTag() { return getRange().getTag(ordinal); }

  /** The range of the class: its public static fields of its own class, tag = field name. */
  public BEnumRange getRange()
  {
    BEnumRange r = ranges.get(getClass());
    if (r != null) return r;
    List<BFrozenEnum> values = new ArrayList<>();
    List<String> tags = new ArrayList<>();
    boolean complete = true;
    for (Field f : getClass().getDeclaredFields())
    {
      if (!Modifier.isStatic(f.getModifiers()) || f.getType() != getClass()) continue;
      try
      {
        f.setAccessible(true);
        BFrozenEnum v = (BFrozenEnum)f.get(null);
        if (v == null) { complete = false; continue; }
        if (values.contains(v)) continue;
        values.add(v);
        tags.add(f.getName());
      }
      catch (IllegalAccessException e)
      {
        complete = false;
      }
    }
    int[] ords = new int[values.size()];
    for (int i = 0; i < ords.length; i++) ords[i] = values.get(i).ordinal;
    r = new BEnumRange(ords, tags.toArray(new String[0]), values.toArray(new BEnum[0]), getType());
    if (complete) ranges.put(getClass(), r);
    return r;
  }

  public boolean equals(Object o) { return o == this || (o != null && o.getClass() == getClass() && ((BFrozenEnum)o).ordinal == ordinal); }
  public int hashCode() { return ordinal; }

  public String encodeToString() { return getTag(); }
  public BObject decodeFromString(String s) { return getRange().get(s); }
}
