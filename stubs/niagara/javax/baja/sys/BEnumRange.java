// Stand-in for the Niagara framework class javax.baja.sys.BEnumRange, written from this module's callers.
package javax.baja.sys;

import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.SlotPath;

public final class BEnumRange extends BSimple
{
  public static final BEnumRange DEFAULT = new BEnumRange(new int[0], new String[0], null, null);
  public static final BEnumRange NULL = DEFAULT;
  public static final Type TYPE = Sys.loadType(BEnumRange.class);

  private final int[] ordinals;
  private final String[] tags;
  private final BEnum[] frozen;
  private final Type frozenType;

  BEnumRange(int[] ordinals, String[] tags, BEnum[] frozen, Type frozenType)
  {
    this.ordinals = ordinals;
    this.tags = tags;
    this.frozen = frozen;
    this.frozenType = frozenType;
  }

  public static BEnumRange make(String[] tags)
  {
    int[] ords = new int[tags.length];
    for (int i = 0; i < ords.length; i++) ords[i] = i;
    return make(ords, tags);
  }

  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals.clone(), tags.clone(), null, null); }

  public static BEnumRange make(Type frozenType) { return ((BEnum)frozenType.getInstance()).getRange(); }

  public Type getType() { return TYPE; }
  public int[] getOrdinals() { return ordinals.clone(); }

  private int indexOf(int ordinal)
  {
    for (int i = 0; i < ordinals.length; i++) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  private int indexOf(String tag)
  {
    for (int i = 0; i < tags.length; i++) if (tags[i].equals(tag)) return i;
    return -1;
  }

  public boolean isOrdinal(int ordinal) { return indexOf(ordinal) >= 0; }
  public boolean isTag(String tag) { return indexOf(tag) >= 0; }

  public String getTag(int ordinal)
  {
    int i = indexOf(ordinal);
    return i < 0 ? String.valueOf(ordinal) : tags[i];
  }


  public int tagToOrdinal(String tag)
  {
    int i = indexOf(tag);
    if (i < 0) throw new IllegalArgumentException("Unknown tag: " + tag);
    return ordinals[i];
  }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  /** The frozen instance (or a dynamic enum) for the ordinal; unknown ordinals fail unless allowed. */
  public BEnum get(int ordinal, boolean allowUnknown)
  {
    int i = indexOf(ordinal);
    if (i < 0 && !allowUnknown && frozen != null) throw new IllegalArgumentException("Unknown ordinal: " + ordinal);
    if (i >= 0 && frozen != null) return frozen[i];
    return BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(String tag)
  {
    int i = indexOf(tag);
    if (i < 0)
    {
      try { return get(Integer.parseInt(tag), false); }
      catch (NumberFormatException e) { throw new IllegalArgumentException("Unknown tag: " + tag); }
    }
    return frozen != null ? frozen[i] : BDynamicEnum.make(ordinals[i], this);
  }

  /** A frozen range is its type spec; a dynamic one "{tag=ordinal,...}" with escaped tags. */
  public String encodeToString()
  {
    if (frozenType != null) return frozenType.getTypeSpec();
    if (tags.length == 0) return "";
    StringBuilder s = new StringBuilder("{");
    for (int i = 0; i < tags.length; i++) s.append(i == 0 ? "" : ",").append(SlotPath.escape(tags[i])).append('=').append(ordinals[i]);
    return s.append('}').toString();
  }

  public BObject decodeFromString(String s)
  {
    s = s.trim();
    if (s.isEmpty()) return DEFAULT;
    if (!s.startsWith("{")) return make(Sys.getType(s));
    List<String> t = new ArrayList<>();
    List<Integer> o = new ArrayList<>();
    for (String part : s.substring(1, s.length() - 1).split(","))
    {
      int eq = part.lastIndexOf('=');
      if (eq < 0) continue;
      t.add(SlotPath.unescape(part.substring(0, eq)));
      o.add(Integer.parseInt(part.substring(eq + 1).trim()));
    }
    int[] ords = new int[o.size()];
    for (int i = 0; i < ords.length; i++) ords[i] = o.get(i);
    return make(ords, t.toArray(new String[0]));
  }
}
