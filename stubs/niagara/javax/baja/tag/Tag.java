// Stand-in for the Niagara framework class javax.baja.tag.Tag, written from this module's callers.
package javax.baja.tag;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BMarker;
import javax.baja.sys.BString;

public final class Tag
{
  private final Id id;
  private final BIDataValue value;

  public Tag(Id id, BIDataValue value)
  {
    this.id = id;
    this.value = value == null ? BMarker.MARKER : value;
  }

  public Tag(String qname, BIDataValue value) { this(Id.newId(qname), value); }

  public static Tag newTag(String qname) { return new Tag(qname, BMarker.MARKER); }
  public static Tag newTag(String qname, String v) { return new Tag(qname, BString.make(v)); }
  public static Tag newTag(String qname, boolean v) { return new Tag(qname, BBoolean.make(v)); }
  public static Tag newTag(String qname, int v) { return new Tag(qname, BInteger.make(v)); }
  public static Tag newTag(String qname, long v) { return new Tag(qname, BLong.make(v)); }
  public static Tag newTag(String qname, float v) { return new Tag(qname, BFloat.make(v)); }
  public static Tag newTag(String qname, double v) { return new Tag(qname, BDouble.make(v)); }

  public Id getId() { return id; }
  public BIDataValue getValue() { return value; }

  public boolean equals(Object o) { return o instanceof Tag && ((Tag)o).id.equals(id) && ((Tag)o).value.equals(value); }
  public int hashCode() { return id.hashCode(); }
  public String toString() { return id + "=" + value; }
}
