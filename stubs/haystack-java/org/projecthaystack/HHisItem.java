// Stand-in for haystack-java's org.projecthaystack.HHisItem, written from this module's callers.
package org.projecthaystack;

import java.util.LinkedHashMap;
import java.util.Map;

/** One history sample, also a dict with the tags ts and val (so item arrays make grids). */
public class HHisItem extends HDict {
  public final HDateTime ts;
  public final HVal val;

  private HHisItem(HDateTime ts, HVal val, Map<String, HVal> map) {
    super(map);
    this.ts = ts;
    this.val = val;
  }

  public static HHisItem make(HDateTime ts, HVal val) {
    Map<String, HVal> m = new LinkedHashMap<>();
    m.put("ts", ts);
    if (val != null) m.put("val", val);
    return new HHisItem(ts, val, m);
  }
}
