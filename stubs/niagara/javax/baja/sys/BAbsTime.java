// Stand-in for the Niagara framework class javax.baja.sys.BAbsTime, written from this module's callers.
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import javax.baja.data.BIDataValue;
import javax.baja.timezone.BTimeZone;

/**
 * Encoding differs from Niagara's BAbsTime. Niagara writes only the ISO form with an offset. This
 * stub appends a space and the last segment of the zone id, or "UTC" for a UTC region id, except
 * when the zone is a fixed ZoneOffset. The encoded strings are therefore longer than Niagara's,
 * but make(String) reads both forms.
 */
public final class BAbsTime extends BSimple implements BIDataValue, Comparable<BAbsTime>
{
  public static final BAbsTime NULL = new BAbsTime(0, ZoneOffset.UTC);
  public static final BAbsTime DEFAULT = NULL;
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private static final DateTimeFormatter ENC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

  private static final java.util.Map<String, String> zones = new java.util.concurrent.ConcurrentHashMap<>();

  private final long millis;
  private final ZoneId zone;

  private BAbsTime(long millis, ZoneId zone)
  {
    this.millis = millis;
    this.zone = zone;
  }

  public static BAbsTime now() { return make(System.currentTimeMillis()); }
  public static BAbsTime make() { return now(); }
  public static BAbsTime make(long millis) { return new BAbsTime(millis, ZoneId.systemDefault()); }

  /** Reads the Zinc / ISO forms: "2024-01-02", "2024-01-02T03:04:05[.sss](Z|+hh:mm)[ TzName]", or millis. */
  public static BAbsTime make(String s)
  {
    s = s.trim();
    if (s.equals("null") || s.isEmpty()) return NULL;
    String tzName = null;
    int sp = s.indexOf(' ');
    if (sp > 0)
    {
      tzName = s.substring(sp + 1).trim();
      s = s.substring(0, sp);
    }
    if (s.matches("-?\\d+") && s.length() > 10) return make(Long.parseLong(s));
    ZoneId zone = zoneFor(tzName);
    if (s.indexOf('T') < 0)
    {
      LocalDate d = LocalDate.parse(s);
      ZoneId z = zone == null ? ZoneId.systemDefault() : zone;
      return new BAbsTime(d.atStartOfDay(z).toInstant().toEpochMilli(), z);
    }
    OffsetDateTime odt = OffsetDateTime.parse(s);
    return new BAbsTime(odt.toInstant().toEpochMilli(), zone == null ? odt.getOffset() : zone);
  }

  private static ZoneId zoneFor(String name)
  {
    if (name == null) return null;
    if (name.equals("UTC")) return ZoneId.of("UTC");
    if (zones.isEmpty())
      for (String id : ZoneId.getAvailableZoneIds()) zones.putIfAbsent(id.substring(id.lastIndexOf('/') + 1), id);
    String id = name.indexOf('/') > 0 ? name : zones.get(name);
    return id == null ? null : ZoneId.of(id);
  }

  public Type getType() { return TYPE; }
  public long getMillis() { return millis; }
  public boolean isNull() { return this == NULL || (millis == 0 && zone.equals(ZoneOffset.UTC)); }
  public BTimeZone getTimeZone() { return BTimeZone.getTimeZone(zone.getId()); }

  private ZonedDateTime dt() { return Instant.ofEpochMilli(millis).atZone(zone); }

  public int getYear() { return dt().getYear(); }
  public int getDay() { return dt().getDayOfMonth(); }
  public int getHour() { return dt().getHour(); }
  public int getMinute() { return dt().getMinute(); }
  public int getSecond() { return dt().getSecond(); }
  public int getMillisecond() { return (int)Math.floorMod(millis, 1000L); }

  public BAbsTime add(BRelTime t) { return new BAbsTime(millis + t.getMillis(), zone); }
  public BAbsTime subtract(BRelTime t) { return new BAbsTime(millis - t.getMillis(), zone); }
  public BRelTime delta(BAbsTime t) { return BRelTime.make(t.millis - millis); }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis && ((BAbsTime)o).isNull() == isNull(); }
  public int hashCode() { return Long.hashCode(millis); }

  /** ISO-8601 with offset, then the zone's Haystack name when it has one: "2024-03-05T10:20:30.000-05:00 New_York". */
  public String encodeToString()
  {
    if (isNull()) return "null";
    String id = zone.getId();
    String name = zone instanceof ZoneOffset ? null : id.endsWith("UTC") ? "UTC" : id.substring(id.lastIndexOf('/') + 1);
    return dt().format(ENC) + (name == null ? "" : " " + name);
  }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString(Context cx) { return encodeToString(); }
}
