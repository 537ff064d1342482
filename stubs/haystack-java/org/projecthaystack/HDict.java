// Stand-in for haystack-java's org.projecthaystack.HDict, written from this module's callers.
package org.projecthaystack;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** An immutable set of name/value tags; null values are never stored. */
public class HDict extends HVal {
  public static final HDict EMPTY = new HDict(new LinkedHashMap<>());

  private final Map<String, HVal> map;

  HDict(Map<String, HVal> map) { this.map = Collections.unmodifiableMap(map); }

  public boolean isEmpty() { return map.isEmpty(); }

  public boolean has(String name) { return map.containsKey(name); }

  /** Checked: throws UnknownNameException when the tag is missing. */
  public HVal get(String name) { return get(name, true); }

  public HVal get(String name, boolean checked) {
    HVal v = map.get(name);
    if (v == null && checked) throw new UnknownNameException(name);
    return v;
  }

  public String getStr(String name) { return ((HStr) get(name)).val; }

  public HRef getRef(String name) { return (HRef) get(name); }

  public boolean getBool(String name) { return ((HBool) get(name)).val; }

  public int getInt(String name) { return (int) ((HNum) get(name)).val; }

  public double getDouble(String name) { return ((HNum) get(name)).val; }

  public HRef id() { return getRef("id"); }

  /** The dis tag, else the id's display name, else the id. */
  public String dis() {
    HVal d = get("dis", false);
    if (d instanceof HStr) return ((HStr) d).val;
    HVal id = get("id", false);
    return id instanceof HRef ? ((HRef) id).dis() : "";
  }

  /** Entries are Map.Entry&lt;String, HVal&gt;; raw, as callers take it as Iterator&lt;Map.Entry&gt;. */
  @SuppressWarnings("rawtypes")
  public Iterator iterator() { return map.entrySet().iterator(); }

  public Map<String, HVal> toMap() { return map; }

  public String toZinc() {
    StringBuilder b = new StringBuilder("{");
    for (Map.Entry<String, HVal> e : map.entrySet()) {
      if (b.length() > 1) b.append(' ');
      b.append(e.getKey());
      if (e.getValue() != HMarker.VAL) b.append(':').append(e.getValue().toZinc());
    }
    return b.append('}').toString();
  }

  public boolean equals(Object o) { return o instanceof HDict && ((HDict) o).map.equals(map); }

  public int hashCode() { return map.hashCode(); }

  public static boolean isTagName(String n) { return n != null && n.matches("[a-z][a-zA-Z0-9_]*"); }
}
