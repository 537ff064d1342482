// Stand-in for the Niagara framework interface javax.baja.tag.TagDictionaryService, written from this module's callers.
package javax.baja.tag;

import java.util.Collection;

/** Implemented by the station's tag dictionary service; component tags add its dictionaries' implied tags. */
public interface TagDictionaryService
{
  Collection<SmartTagDictionary> getSmartTagDictionaries();
}
