package com.galvito.haystack.export;

import com.galvito.haystack.BHaystackDevice;

import java.util.LinkedList;
import java.util.List;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRow;

/**
 * Commits a chosen slice of request rows one entity at a time, so a failing row is logged and
 * skipped instead of failing the whole batch.
 */
public class ExportDebugMode {
    private BHaystackExport export;

    /**
     * Leaves export null. commit needs an export to read its range, logger and device from.
     */
    public ExportDebugMode() {
    }
    
    public ExportDebugMode(BHaystackExport export) {
        this.export = export;
    }
    
    public HGrid commit(HGrid req, String op)
{
    // build list for successfuly commited entities 
    List<HDict> successList = new LinkedList<>();
    
    // now do a commit of one entity at a time      
    int[] range = getRange(req.numRows(), export.getDebugMode().getOffset(), export.getDebugMode().getLimit());
    // range[1] is exclusive, so the log shows the last row index actually sent.
    export.getLogger().fine("Debugging Rows " + range[0] + "-" + (range[1] - 1));
   
    BHaystackDevice device = export.getDevice();
   // Each row is sent in its own grid that carries the request's meta.
   for (int i=range[0]; i<range[1]; ++i)
    {
      // grab entity from request
      HRow curRow = req.row(i);
      
      // wrap entity in a single entity request
      HGrid singleRowGrid = HGridBuilder.dictsToGrid(req.meta(), new HDict[] {curRow});
     
      // Only rows that committed are collected, so the response can have fewer rows than the
      // slice.
      try
      {
        // commit single entity operation
        HGrid resp = device.commit(singleRowGrid, op);

        // add first row (one and only row) to succsess list for bulk response
        successList.add(resp.row(0));        
      }
      catch(Exception e)
      {
        export.getLogger().warning("Failed to export record " + curRow + ":" + e.getMessage());
      }
    }    
  
    // now build bulk response
    return HGridBuilder.dictsToGrid(successList.toArray(new HDict[0]));
}
  
    /**
     * Returns {start, exclusive end}. For example, 10 rows with offset 3 and limit 4 give {3, 7},
     * and limit 0 gives {3, 10}.
     */
    public final int[] getRange(int numRows, int offset, int limit)
  {
    int startIndex = getRangeStart(numRows, offset);
    int endIndex = getRangeEnd(numRows, startIndex, limit);
    return new int[] {startIndex, endIndex};
  }
  
  private int getRangeStart(int numRows, int offset)
  {
    // An offset of 0 or less starts at row 0. An offset at or past the end is clamped to the last
    // row, e.g. 10 rows with offset 15 starts at 9, and 0 rows start at 0.
    return (offset > 0) ? ((offset >= numRows) ? Math.max(numRows-1, 0) : offset) : 0;
  }
  
  private int getRangeEnd(int numRows, int offset, int limit)
  {
    int calcEnd = offset + limit;
    // A limit of 0 or less runs to the last row. Otherwise the end is capped at numRows.
    return (limit > 0) ? ((calcEnd > numRows) ? numRows : calcEnd) : numRows;
  }

}
