// Stand-in for haystack-java's org.projecthaystack.HDictBuilder, written from this module's callers.
package org.projecthaystack;

import java.util.LinkedHashMap;
import java.util.Map;

public class HDictBuilder {
  private LinkedHashMap<String, HVal> map = new LinkedHashMap<>();

  public boolean has(String name) { return map.containsKey(name); }

  /** Adds a marker tag. */
  public HDictBuilder add(String name) { return add(name, HMarker.VAL); }

  /** Throws IllegalArgumentException for a name that is not a tag name; a null value removes the tag. */
  public HDictBuilder add(String name, HVal val) {
    if (!HDict.isTagName(name)) throw new IllegalArgumentException("Invalid tag name: " + name);
    if (val == null) map.remove(name);
    else map.put(name, val);
    return this;
  }

  public HDictBuilder add(String name, String val) { return add(name, HStr.make(val)); }

  public HDictBuilder add(String name, boolean val) { return add(name, HBool.make(val)); }

  public HDictBuilder add(String name, long val) { return add(name, HNum.make(val)); }

  public HDictBuilder add(String name, double val) { return add(name, HNum.make(val)); }

  /** Adds (replacing) every tag of the dict. */
  public HDictBuilder add(HDict dict) {
    for (Map.Entry<String, HVal> e : dict.toMap().entrySet()) add(e.getKey(), e.getValue());
    return this;
  }

  public HDict toDict() {
    if (map.isEmpty()) return HDict.EMPTY;
    HDict d = new HDict(map);
    map = new LinkedHashMap<>(map);
    return d;
  }
}
