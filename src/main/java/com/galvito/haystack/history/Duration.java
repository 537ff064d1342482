/*
 * Parses the signed duration text into one field per unit and writes it back;
 * BGalvitoTimeRange.parseParts calls make only to check its offsets, catching the
 * IllegalArgumentException it throws.
 */
package com.galvito.haystack.history;

/**
 * A signed calendar duration in the ISO 8601 form the time range editor writes:
 * [-]P[nY][nM][nD][T[nH][nM]], for example "-P14D", "P1Y2M" or "PT3H". An M before the T counts
 * months and an M after it counts minutes.
 */
public final class Duration
{
  public boolean negative;
  public int years;
  public int months;
  public int days;
  public int hours;
  public int minutes;

  public static Duration make(String s)
  {
    Duration d = new Duration();
    int i = 0;
    if (s.startsWith("-")) { d.negative = true; i++; }
    // Empty text, text without the P and a bare "P" or "-P" are all rejected here.
    if (i >= s.length() || s.charAt(i) != 'P' || i == s.length() - 1)
      throw new IllegalArgumentException("Invalid duration: " + s);
    i++;
    boolean time = false;
    while (i < s.length())
    {
      char c = s.charAt(i);
      // Only the first T switches to time units; a second T has no digits before it and fails
      // below.
      if (c == 'T' && !time) { time = true; i++; continue; }
      int start = i;
      while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
      // A unit letter without digits fails, and so do trailing digits without a unit, as in "P3".
      if (i == start || i == s.length())
        throw new IllegalArgumentException("Invalid duration: " + s);
      int n = Integer.parseInt(s.substring(start, i));
      char unit = s.charAt(i++);
      // For example, "-P1Y2MT3M" gives negative, years 1, months 2 and minutes 3; a repeated unit
      // keeps its last count.
      if (!time && unit == 'Y') d.years = n;
      else if (!time && unit == 'M') d.months = n;
      else if (!time && unit == 'D') d.days = n;
      else if (time && unit == 'H') d.hours = n;
      else if (time && unit == 'M') d.minutes = n;
      else throw new IllegalArgumentException("Invalid duration: " + s);
    }
    return d;
  }

  public String toString()
  {
    StringBuilder b = new StringBuilder(negative ? "-P" : "P");
    if (years > 0) b.append(years).append('Y');
    if (months > 0) b.append(months).append('M');
    if (days > 0) b.append(days).append('D');
    // Zero fields are left out, and T is written only when hours or minutes are nonzero.
    if (hours > 0 || minutes > 0) b.append('T');
    if (hours > 0) b.append(hours).append('H');
    if (minutes > 0) b.append(minutes).append('M');
    return b.toString();
  }
}
