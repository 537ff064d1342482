package com.galvito.haystack.device.ops;

import com.galvito.haystack.subscription.BHaystackWatch;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HGrid;
import org.projecthaystack.io.HZincReader;

/**
 * BHaystackWatchPollOp handles a Poll Refresh and Poll Changes operation of a subscribed watch.
 * A Haystack compliant system can ask for all subscribed watch items to be refreshed or for
 * only the changes since the last poll.
 * @see BHaystackWatch
 */
public class BHaystackWatchPollOp extends BHaystackDeviceOp
{
    @Override
    public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BHaystackWatchPollOp.class);

  /**
   * Constructs the op with its name and summary.
   */
  public BHaystackWatchPollOp()
  {
    setOp("watchPoll");
    setSummary("Watch poll cov or refresh");
  }

  /**
   * Process the web request for this op.
   * @param op the operation
   * @return HGrid of the polled watch or an error grid
   * @implNote polls the watch named by the request's watchId for changes, or for a full
   *     refresh when the request meta has the refresh marker.
   * @see BHaystackWatch
   */
  @Override
  public HGrid op(WebOp op) {
     return watchPoll(op.getRequest(), op.getUser());
  }

  /**
   * Begin the action for the Watch Poll operation, should the watchId be found
   * the watch will generate a HGrid of the execution
   * @param request HTTP Servlet request
   * @param cx Context
   * @return HGrid if watch found or else an error HGrid
   * @see BHaystackWatch
   */
  private HGrid watchPoll(HttpServletRequest request, Context cx)
  {
    String content = getContent(request);
    HGrid grid = new HZincReader(content).readGrid();   
    String watchId = grid.meta().get("watchId").toString();
    BHaystackWatch watch = this.getLocalDevice().getWatches().getWatch(watchId);
    if(watch != null)
    {
      return watch.poll(grid.meta().has("refresh"));
    }
    return makeErrorGrid("Cannot Resolve watchId requested");
  }
}
