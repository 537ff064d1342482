// Stand-in for the Niagara framework class javax.baja.tagdictionary.BTagDictionary, written from this module's callers.
package javax.baja.tagdictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BMarker;
import javax.baja.sys.BNumber;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.RelationInfo;
import javax.baja.tag.SmartTagDictionary;
import javax.baja.tag.Tag;
import javax.baja.tag.TagInfo;

/**
 * A tag dictionary: a namespace with tag and relation definitions (children of tagDefinitions /
 * relationDefinitions). The Haystack dictionary (namespace hs) also implies tags: hs:id (the handle
 * ord) on every component and, on control points, the point tags taken from the point itself.
 */
public class BTagDictionary extends BComponent implements SmartTagDictionary
{
  public static final Property namespace = newProperty(0, "", null);
  public static final Property tagDefinitions = newProperty(0, new BComponent(), null);
  public static final Property relationDefinitions = newProperty(0, new BComponent(), null);

  public static final Type TYPE = Sys.loadType(BTagDictionary.class);
  public Type getType() { return TYPE; }

  public String getNamespace() { return getString(namespace); }
  public void setNamespace(String v) { setString(namespace, v); }
  public BComponent getTagDefinitions() { return (BComponent)get(tagDefinitions); }
  public BComponent getRelationDefinitions() { return (BComponent)get(relationDefinitions); }

  public Iterator<TagInfo> getTags() { return Arrays.asList(getTagDefinitions().getChildren(TagInfo.class)).iterator(); }

  public Iterator<RelationInfo> getRelations() { return Arrays.asList(getRelationDefinitions().getChildren(RelationInfo.class)).iterator(); }

  public Collection<Tag> getAllImpliedTags(Entity e)
  {
    List<Tag> tags = new ArrayList<>();
    if (!getNamespace().equals("hs") || !(e instanceof BComponent) || !e.getOrdToEntity().isPresent()) return tags;
    BComponent c = (BComponent)e;
    add(tags, "id", c.getHandleOrd());
    if (!(c instanceof BControlPoint) || c.get("out") == null) return tags;
    BControlPoint p = (BControlPoint)c;
    BValue v = p.getOut().getValueValue();
    add(tags, "point", BMarker.MARKER);
    add(tags, "cur", BMarker.MARKER);
    add(tags, "kind", BString.make(v instanceof BNumber ? "number" : v instanceof BBoolean ? "bool" : "str"));
    add(tags, "curVal", BString.make(v instanceof BIEnum ? String.valueOf(((BIEnum)v).getEnum().getOrdinal()) : v.toString()));
    add(tags, "curStatus", BString.make(curStatus(p.getStatus())));
    add(tags, "unit", p.getFacets().get("units"));
    add(tags, "minVal", p.getFacets().get("min"));
    add(tags, "maxVal", p.getFacets().get("max"));
    if (p.isWritable()) add(tags, "writable", BMarker.MARKER);
    if (p.getChildren(BHistoryExt.class).length > 0) add(tags, "his", BMarker.MARKER);
    return tags;
  }

  private void add(List<Tag> tags, String name, BObject v)
  {
    if (v instanceof BIDataValue) tags.add(new Tag(getNamespace() + ":" + name, (BIDataValue)v));
  }

  private static String curStatus(BStatus s)
  {
    if (s.isDisabled()) return "disabled";
    if (s.isFault()) return "fault";
    if (s.isDown()) return "down";
    if ((s.getBits() & BStatus.NULL) != 0) return "unknown";
    if ((s.getBits() & BStatus.STALE) != 0) return "stale";
    return "ok";
  }

  /** The Haystack dictionary (hs) with the common Haystack tags and refs defined. */
  static BTagDictionary makeHaystack()
  {
    BTagDictionary d = new BTagDictionary();
    d.setNamespace("hs");
    for (String n : MARKERS) d.getTagDefinitions().add(n, new BSimpleTagInfo(BMarker.MARKER));
    for (String n : STRINGS) d.getTagDefinitions().add(n, new BSimpleTagInfo(BString.make("")));
    for (String n : REFS) d.getRelationDefinitions().add(n, new BSimpleRelationInfo());
    return d;
  }

  private static final String[] MARKERS = { "site", "equip", "point", "his", "cur", "writable", "sensor",
    "cmd", "sp", "ahu", "vav", "meter", "elec", "temp", "air", "discharge", "return", "outside", "zone",
    "humidity", "pressure", "flow", "fan", "damper", "valve", "occupied", "heating", "cooling", "run",
    "enable", "power", "energy", "water", "chilled", "hot", "co2", "space", "floor" };
  private static final String[] STRINGS = { "id", "dis", "kind", "unit", "tz", "curVal", "curStatus",
    "minVal", "maxVal", "area", "geoAddr", "geoCity", "geoState", "geoCountry" };
  private static final String[] REFS = { "siteRef", "equipRef", "spaceRef" };
}
