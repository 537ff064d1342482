// Stand-in for the Niagara framework class javax.baja.tagdictionary.BTagDictionaryService, written from this module's callers.
package javax.baja.tagdictionary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.SmartTagDictionary;
import javax.baja.tag.TagDictionaryService;

/** The station's tag dictionaries: the Haystack dictionary (hs) and any dictionary added under it. */
public class BTagDictionaryService extends BComponent implements BIService, TagDictionaryService
{
  public static final Property haystack = newProperty(0, BTagDictionary.makeHaystack(), null);

  public static final Type TYPE = Sys.loadType(BTagDictionaryService.class);
  public Type getType() { return TYPE; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() {}
  public void serviceStopped() {}

  public Collection<SmartTagDictionary> getSmartTagDictionaries()
  {
    return new ArrayList<>(Arrays.asList(getChildren(BTagDictionary.class)));
  }
}
