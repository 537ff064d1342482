package com.galvito.haystack.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;

/**
 * Conversions between Haystack values and text or station tables.
 */
public final class HaystackUtil
{
  private HaystackUtil() { }

  /**
   * Readable Zinc of a dict: one "name:value" line per tag, each ending in a newline, values in
   * Zinc (strings in double quotes). Null gives "".
   */
  public static String getZincPretty(HDict dict)
  {
    if (dict == null) return "";
    StringBuilder b = new StringBuilder();
    for (Iterator it = dict.iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      b.append(e.getKey()).append(':').append(((HVal)e.getValue()).toZinc()).append('\n');
    }
    return b.toString();
  }

  /** Readable Zinc of a grid: each row as getZincPretty(HDict), rows separated by a blank line. */
  public static String getZincPretty(HGrid grid)
  {
    if (grid == null) return "";
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < grid.numRows(); i++)
    {
      if (i > 0) b.append('\n');
      b.append(getZincPretty(grid.row(i)));
    }
    return b.toString();
  }

  /** An error dict like the meta of an error grid: err marker, dis and errTrace. */
  public static HDict errorToDict(Exception e)
  {
    StringWriter trace = new StringWriter();
    e.printStackTrace(new PrintWriter(trace));
    HDictBuilder b = new HDictBuilder();
    b.add("err");
    b.add("dis", e.toString());
    b.add("errTrace", trace.toString());
    return b.toDict();
  }

  /** A table (a BQL result) as a grid: one row per table row, each cell's text under its column name. */
  public static HGrid tableToGrid(BITable table, Context cx)
  {
    return toGrid(table, cx, false);
  }

  /**
   * An alarm table as a grid. Cells are text as in tableToGrid, except times (encoded) and facets
   * (dicts, alarmData formatted against its record); a record row of a table without columns is
   * the whole encoded alarm record.
   */
  public static HGrid alarmTableToGrid(BITable table, Context cx)
  {
    return toGrid(table, cx, true);
  }

  private static HGrid toGrid(BITable table, Context cx, boolean alarms)
  {
    ColumnList cols = table.getColumns();
    List<HDict> rows = new ArrayList<>();
    TableCursor cursor = table.cursor();
    while (cursor.next())
    {
      BIObject row = cursor.get();
      if (alarms && cols.size() == 0 && row instanceof BAlarmRecord)
      {
        rows.add(BHaystackTagUtil.encodeAlarm((BAlarmRecord)row));
        continue;
      }
      HDictBuilder db = new HDictBuilder();
      for (int i = 0; i < cols.size(); i++)
      {
        Column col = cols.get(i);
        BIObject cell = cursor.cell(col);
        if (cell == null) continue;
        HVal val;
        if (alarms && cell instanceof BFacets)
          val = row instanceof BAlarmRecord
              ? BHaystackTagUtil.encodeAlarmData((BAlarmRecord)row, (BFacets)cell)
              : BHaystackTagUtil.encodeFacets((BFacets)cell);
        else if (alarms && cell instanceof BAbsTime)
          val = HStr.make(((BAbsTime)cell).encodeToString());
        else
          val = HStr.make(cell instanceof BObject ? ((BObject)cell).toString(cx) : cell.toString());
        db.add(tagName(col, cx), val);
      }
      rows.add(db.toDict());
    }
    cursor.close();
    return HGridBuilder.dictsToGrid(rows.toArray(new HDict[0]));
  }

  /** The column's display name (its alias), else its name, else either made into a tag name. */
  private static String tagName(Column col, Context cx)
  {
    String dis = col.getDisplayName(cx);
    if (HDict.isTagName(dis)) return dis;
    if (HDict.isTagName(col.getName())) return col.getName();
    if (HDict.isTagName(dis.toLowerCase())) return dis.toLowerCase();
    StringBuilder b = new StringBuilder();
    for (char c : dis.toCharArray())
      b.append(Character.isLetterOrDigit(c) && c < 128 ? c : '_');
    if (b.length() == 0 || !Character.isLetter(b.charAt(0))) b.insert(0, 'v');
    b.setCharAt(0, Character.toLowerCase(b.charAt(0)));
    return b.toString();
  }
}
