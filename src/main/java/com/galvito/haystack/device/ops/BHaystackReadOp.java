package com.galvito.haystack.device.ops;

import com.galvito.haystack.util.NeqlFilterBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.baja.naming.BOrd;
import javax.baja.query.BQueryResult;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRow;
import org.projecthaystack.io.HZincReader;

/**
 * BHaystackReadOp finds records for a Haystack read request by turning it into NEQL queries on the station.
 * If the first row has an id, one query is made per row id; otherwise the first row is turned into a
 * single filter query.  Each matching entity is encoded into a result dictionary.
 */
public class BHaystackReadOp extends BHaystackDeviceOp
{
    @Override
    public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BHaystackReadOp.class);

  /**
   * Constructs the op with its name and summary.
   */
  public BHaystackReadOp()
  {
    setOp("read");
    setSummary("Read records by id or filter");
  }

  /**
   * Process the web request for this op.
   * @param op the operation
   * @return HGrid of the records matching the read request
   * @implNote  Reads by id when the first request row has an id, otherwise by filter.
   */
  @Override
  public HGrid op(WebOp op) {
     this.getDeviceOps().getLogger().fine("Haystack Read invoked");
     HGrid grid = read(op.getRequest(), op.getUser());
     this.getDeviceOps().getLogger().fine("Haystack Read complete");
     return grid;
  }

  private HGrid read(HttpServletRequest request, Context cx)
  {
    List<HDict> respDictList = new LinkedList<>();
    String content = getContent(request);
    HGrid grid = new HZincReader(content).readGrid();
    if(grid.numRows() > 0)
    {
      if(grid.row(0).has("id"))
      {
        respDictList = readById(grid, cx);
      }
      else
      {
        respDictList = readByFilter(grid.row(0), cx);
      }
      return HGridBuilder.dictsToGrid(respDictList.toArray(new HDict[0]));
    }
    else
    {
      return HGrid.EMPTY;
    }
  }
  private List<HDict> readById(HGrid grid, Context cx)
  {
    List<HDict> respDictList = new LinkedList<>();
    Iterator<HRow> gridIt = grid.iterator();
    while(gridIt.hasNext())
    {  
      HRow row = gridIt.next();
      String filter = neqlBuilder.buildIdFilter(row.id());
      // Add encoded dicts
      respDictList.addAll(readNeql(filter, cx));
    }
    return respDictList;
  }
  private List<HDict> readByFilter(HRow row, Context cx)
  {
    String filter = neqlBuilder.buildComplexFilter(row);
    return readNeql(filter, cx);
  }
  private List<HDict> readNeql(String neqlFilter, Context cx)
  {
     this.getDeviceOps().getLogger().fine("Haystack Read Neql Query: " + neqlFilter);
     BQueryResult bqr = (BQueryResult) BOrd.make(neqlFilter).get(Sys.getStation(), cx);
     LinkedList<HDict> dictList = new LinkedList<>();
     // dictList stays effectively final so the stream lambda can fill it
     bqr.stream().forEach( en -> encode(en,dictList) );
     return dictList;
  }
  private final NeqlFilterBuilder neqlBuilder = new NeqlFilterBuilder();
}
