// Stand-in for the Niagara framework class javax.baja.naming.BOrdList, written from this module's callers.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.baja.data.BIDataValue;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdList extends BSimple implements BIDataValue, Iterable<BOrd>
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BOrdList.class);

  private final BOrd[] ords;

  private BOrdList(BOrd[] ords) { this.ords = ords; }

  /**
   * Only the single-ord factory exists in this stub; Niagara's BOrdList also builds a list from an
   * array of ords.
   */
  public static BOrdList make(BOrd ord) { return new BOrdList(new BOrd[] { ord }); }

  public Type getType() { return TYPE; }
  public int size() { return ords.length; }
  public BOrd get(int i) { return ords[i]; }
  public boolean isNull() { return ords.length == 0; }
  public Iterator<BOrd> iterator() { return Arrays.asList(ords).iterator(); }

  /** The ords separated by newlines. */
  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (BOrd o : ords) s.append(s.length() > 0 ? "\n" : "").append(o.encodeToString());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    List<BOrd> list = new ArrayList<>();
    for (String line : s.split("\n")) if (!line.trim().isEmpty()) list.add(BOrd.make(line));
    return new BOrdList(list.toArray(new BOrd[0]));
  }
}
