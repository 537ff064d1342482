package com.galvito.haystack.device.ops;

import com.galvito.haystack.subscription.BHaystackWatch;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.io.HZincReader;

/**
 * BHaystackWatchUnsubOp handles a close or unsubscribe watch event from a Haystack 
 * compliant client: it either stops the whole watch or removes the requested ids
 * from the watch's subscriptions.
 */
public class BHaystackWatchUnsubOp extends BHaystackDeviceOp
{
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BHaystackWatchUnsubOp.class);

  /**
   * Constructs the op with its name and summary.
   */
  public BHaystackWatchUnsubOp()
  {
    setOp("watchUnsub");
    setSummary("Watch unsubscription");
  }

  /**
   * Process the web request for this op.
   * @param op the operation
   * @return an empty HGrid, or an error grid if an exception occurs.
   * @implNote stops the watch named by watchId when the request meta has the close marker,
   *     otherwise removes the request's rows from the watch's subscriptions.
   * @see BHaystackWatch
   */
  @Override
  public HGrid op(WebOp op) {
    try
    {
      return watchUnsub(op.getRequest(), op.getUser());
    }
    catch(Exception e)
    {
      return HGridBuilder.errToGrid(e);
    }
  }

  private HGrid watchUnsub(HttpServletRequest request, Context cx) throws Exception
  {
	  String content = getContent(request);
      HGrid grid = new HZincReader(content).readGrid();
      HDict meta = grid.meta(); 
      String watchId = grid.meta().get("watchId").toString();
      if(meta.has("close"))
      {
    	this.getLocalDevice().getWatches().stopWatch(watchId);
      }
      else
      {
        BHaystackWatch watch = this.getLocalDevice().getWatches().getWatch(watchId);
        watch.removeSubscriptions(grid);
      }
      return HGrid.EMPTY;
  }
}
