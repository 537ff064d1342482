// Part of the Niagara stand-in: the Tags of a BComponent (direct tag slots plus implied n: and dictionary tags).
package javax.baja.sys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.HashSet;
import javax.baja.data.BIDataValue;
import javax.baja.naming.SlotPath;
import javax.baja.tag.Id;
import javax.baja.tag.SmartTagDictionary;
import javax.baja.tag.Tag;
import javax.baja.tag.TagDictionaryService;
import javax.baja.tag.Tags;

final class ComponentTags implements Tags
{
  private static final ThreadLocal<Set<BComponent>> implying = ThreadLocal.withInitial(HashSet::new);

  private final BComponent c;

  ComponentTags(BComponent c) { this.c = c; }

  private Map<Id, Tag> direct()
  {
    Map<Id, Tag> m = new LinkedHashMap<>();
    for (Property p : c.getDynamicPropertiesArray())
    {
      String qname = SlotPath.unescape(p.getName());
      BValue v = c.get(p);
      if (qname.indexOf(':') > 0 && v instanceof BIDataValue) m.put(Id.newId(qname), new Tag(Id.newId(qname), (BIDataValue)v));
    }
    return m;
  }

  private Map<Id, Tag> all()
  {
    Map<Id, Tag> m = new LinkedHashMap<>();
    put(m, "n:name", BString.make(c.getName() == null ? "" : c.getName()));
    put(m, "n:displayName", BString.make(c.getDisplayName(null)));
    put(m, "n:type", BString.make(c.getType().getTypeSpec()));
    if (c.getOrdToEntity().isPresent()) put(m, "n:ordInSession", c.getOrdToEntity().get());
    if (implying.get().add(c))
    {
      try
      {
        for (SmartTagDictionary d : dictionaries())
          for (Tag t : d.getAllImpliedTags(c)) m.put(t.getId(), t);
      }
      finally
      {
        implying.get().remove(c);
      }
    }
    m.putAll(direct());
    return m;
  }

  private static void put(Map<Id, Tag> m, String qname, BIDataValue v) { m.put(Id.newId(qname), new Tag(qname, v)); }

  private static Collection<SmartTagDictionary> dictionaries()
  {
    Collection<SmartTagDictionary> list = new ArrayList<>();
    for (BIService s : Sys.getServices(BIService.TYPE))
      if (s instanceof TagDictionaryService) list.addAll(((TagDictionaryService)s).getSmartTagDictionaries());
    return list;
  }

  public Optional<BIDataValue> get(Id id)
  {
    Tag t = all().get(id);
    return t == null ? Optional.empty() : Optional.of(t.getValue());
  }

  public Collection<Tag> getAll() { return new ArrayList<>(all().values()); }

  public boolean contains(Id id) { return direct().containsKey(id); }

  public void set(Tag tag)
  {
    String name = SlotPath.escape(tag.getId().getQName());
    BValue v = (BValue)tag.getValue();
    Property p = c.getProperty(name);
    if (p == null) c.add(name, v);
    else c.set(p, v);
  }

  public boolean removeAll(Id id)
  {
    Property p = c.getProperty(SlotPath.escape(id.getQName()));
    if (p == null || p.isFrozen()) return false;
    c.remove(p);
    return true;
  }
}
