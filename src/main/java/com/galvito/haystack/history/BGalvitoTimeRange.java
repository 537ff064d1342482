package com.galvito.haystack.history;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A history time range held as its text encoding, edited by BGalvitoTimeRangeFe. The encodings:
 * <ul>
 * <li>"null" (all time, NULL) or "all";</li>
 * <li>a fixed range: today, yesterday, thisWeek, lastWeek, thisMonth, lastMonth, thisYear,
 * lastYear, weekToDate, monthToDate, yearToDate;</li>
 * <li>current|previous|next, a count and a unit, e.g. "previous3days";</li>
 * <li>from, an alignment (Minute, Hour, Day, Week, Month, Year), an optional signed duration, "To"
 * and "Now" or a signed duration, e.g. "fromDay-P7DToNow" or "fromMonthToP1M";</li>
 * <li>two absolute times, "&lt;start&gt;;&lt;end&gt;".</li>
 * </ul>
 */
public final class BGalvitoTimeRange extends BSimple
{
  public static final BGalvitoTimeRange NULL = new BGalvitoTimeRange("null");
  public static final BGalvitoTimeRange DEFAULT = NULL;

  public static BGalvitoTimeRange make(String s)
  {
    if (s.equals("null")) return NULL;
    parseParts(s);
    return new BGalvitoTimeRange(s);
  }

  private BGalvitoTimeRange(String encoding)
  {
    this.encoding = encoding;
  }

  /**
   * Splits an encoding into its parts: the keyword first ("timeRange" for two absolute times),
   * then the count and unit, the from parts ("from", align, [offset], "To", "Now" or offset), or
   * the two times. Throws IllegalArgumentException for text that is not an encoding.
   */
  public static String[] parseParts(String s)
  {
    if (s.equals("null") || s.equals("all") || CONSTANTS.contains(s))
      return new String[] { s };

    int semi = s.indexOf(';');
    if (semi > 0)
    {
      String start = s.substring(0, semi);
      String end = s.substring(semi + 1);
      try
      {
        BAbsTime.NULL.decodeFromString(start);
        BAbsTime.NULL.decodeFromString(end);
      }
      catch (Exception e)
      {
        throw new IllegalArgumentException("Invalid time range: " + s);
      }
      return new String[] { "timeRange", start, end };
    }

    for (String word : new String[] { "current", "previous", "next" })
    {
      if (!s.startsWith(word)) continue;
      int i = word.length();
      int j = i;
      while (j < s.length() && Character.isDigit(s.charAt(j))) j++;
      String unit = s.substring(j);
      if (j > i && UNITS.contains(unit))
        return new String[] { word, s.substring(i, j), unit };
    }

    if (s.startsWith("from"))
    {
      List<String> parts = new ArrayList<>();
      parts.add("from");
      String rest = s.substring(4);
      String align = null;
      for (String a : ALIGNS)
        if (rest.startsWith(a)) align = a;
      int to = rest.indexOf("To");
      if (align != null && to >= align.length())
      {
        parts.add(align);
        String offset = rest.substring(align.length(), to);
        String end = rest.substring(to + 2);
        try
        {
          if (offset.length() > 0)
          {
            Duration.make(offset);
            parts.add(offset);
          }
          parts.add("To");
          if (!end.equals("Now")) Duration.make(end);
          parts.add(end);
          return parts.toArray(new String[0]);
        }
        catch (IllegalArgumentException e)
        {
          // falls through to the error below
        }
      }
    }
    throw new IllegalArgumentException("Invalid time range: " + s);
  }

  public String encodeToString() { return encoding; }

  public BObject decodeFromString(String s) { return make(s); }

  public String toString(Context cx) { return encoding; }

  public boolean isNull() { return this == NULL; }

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BGalvitoTimeRange.class);

  private static final List<String> CONSTANTS = Arrays.asList("today", "yesterday", "thisWeek",
      "lastWeek", "thisMonth", "lastMonth", "thisYear", "lastYear", "weekToDate", "monthToDate",
      "yearToDate");
  private static final List<String> UNITS = Arrays.asList("minute", "minutes", "hour", "hours",
      "day", "days", "week", "weeks", "month", "months", "year", "years");
  private static final List<String> ALIGNS = Arrays.asList("Minute", "Hour", "Day", "Week",
      "Month", "Year");

  private final String encoding;
}
