// Stand-in for haystack-java's org.projecthaystack.HTimeZone, written from this module's callers.
package org.projecthaystack;

import java.time.ZoneId;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/** A Haystack time zone: the city part of a java.time region id ("New_York", "UTC", "GMT+5"). */
public final class HTimeZone {
  private static final Map<String, String> CITIES = new TreeMap<>();
  static {
    for (String id : new TreeSet<>(ZoneId.getAvailableZoneIds()))
      if (id.matches("(Africa|America|Antarctica|Asia|Atlantic|Australia|Europe|Indian|Pacific|Etc)/.*"))
        CITIES.putIfAbsent(id.substring(id.lastIndexOf('/') + 1), id);
  }

  public static final HTimeZone UTC = make("UTC");
  public static final HTimeZone DEFAULT = makeDefault();

  public final String name;
  public final ZoneId zone;

  private HTimeZone(String name, ZoneId zone) { this.name = name; this.zone = zone; }

  /** From a Haystack name, or a full region id such as "America/New_York". */
  public static HTimeZone make(String name) {
    String city = name.substring(name.lastIndexOf('/') + 1);
    String id = CITIES.get(city);
    if (id == null) throw new IllegalArgumentException("Unknown time zone: " + name);
    return new HTimeZone(city, ZoneId.of(id));
  }

  public static HTimeZone make(TimeZone tz) {
    String id = tz.toZoneId().normalized().getId();
    if (id.equals("Z") || id.equals("GMT") || id.equals("UTC")) return UTC;
    return make(id);
  }

  private static HTimeZone makeDefault() {
    try { return make(TimeZone.getDefault()); }
    catch (Exception e) { return UTC; }
  }

  public String toString() { return name; }

  public boolean equals(Object o) { return o instanceof HTimeZone && ((HTimeZone) o).name.equals(name); }

  public int hashCode() { return name.hashCode(); }
}
