package com.galvito.haystack.device.ops;

import com.galvito.haystack.subscription.BHaystackWatch;

import java.util.Iterator;
import java.util.LinkedList;

import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.HStr;
import org.projecthaystack.io.HZincReader;

/**
 * BHaystackWatchSubOp adds a subscription request so that changes to the requested components can be
 * polled later through a watch.  Each requested id is encoded on the watch thread pool and the resulting
 * grid, together with a grid of the ids that failed, is handed to the device's watches.
 * @see BHaystackWatch
 */
public class BHaystackWatchSubOp extends BHaystackDeviceOp
{
  @Override
  public Type getType() {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BHaystackWatchSubOp.class);

  /**
   * Constructs the op with its name and summary.
   */
  public BHaystackWatchSubOp()
  {
    setOp("watchSub");
    setSummary("Watch subscription");
  }

  /**
   * Process the web request for this op.
   * @param op the operation
   * @return HGrid of the subscribed records or an error grid
   * @implNote Executes the haystack request to subscribe to components for further watching.  ALL POINTS MATCHING
   *     AN ID TO A COMPONENT IS CONSIDERED SUBSCRIBABLE.  EVEN READ ONLY POINTS
   * @see BHaystackWatch for subscription list
   */
  @Override
  public HGrid op(WebOp op) {
	try
    {  
      HGrid[] respGrid = watchSub(op.getRequest(), op.getUser());
      this.getLocalDevice().getWatches().addWatch(respGrid[0], respGrid[1]);
      return respGrid[0];
    }
    catch(Exception e)
    {
      this.getLogger().throwing(this.getClass().getName(), "op", e);
      return HGridBuilder.errToGrid(e);
    }
  }   
  
  private LinkedList<TagEncoder> createEncoders(HGrid grid, String stationName, Context cx)
  {
	LinkedList<TagEncoder> encoderList = new LinkedList<>();
	Iterator gridIt = grid.iterator();
	while(gridIt.hasNext())
	{
	  HRow row = (HRow) gridIt.next();
      HRef id = row.getRef("id");
      String handleStr = id.toString().replaceFirst(stationName + "-", "");
      BOrd ord = BOrd.make("station:|h:" + handleStr);

      // Encode each row's component on the watch thread pool
      TagEncoder encoder = new TagEncoder(ord, id, this, cx);
      this.getLocalDevice().getWatches().getThreadPool().enqueue(encoder);
      encoderList.add(encoder);
	}
	return encoderList;
  }
  private LinkedList<TagEncoder> encode(HGrid grid, String stationName, Context cx)
  throws Exception
  {
    LinkedList<TagEncoder> encoderList = createEncoders(grid, stationName, cx);
	this.getLogger().info("Waiting for  all threads to complete...");
	while(!encoderList.stream().allMatch(encoder -> encoder.isComplete()))
	{
	  Thread.sleep(10);
	}  
	this.getLogger().info("All Threads Complete");
    return encoderList;    
  }
  private HGrid[] makeResponseGrids(HGrid grid, String stationName, HStr watchId, HNum leaseTime, Context cx)
  throws Exception
  {

	LinkedList<TagEncoder> encoderList = encode(grid,stationName, cx);
    // Make errors grid also
	LinkedList<HDict> dictList = new LinkedList<>();
	LinkedList<HDict> errDictList = new LinkedList<>();
	// forEachOrdered keeps the rows in request order
	encoderList.stream().forEachOrdered(encoder-> {
      if(encoder.isError())
      {
        errDictList.add(encoder.getDict());
        dictList.add(HDict.EMPTY);
      }  
      else
      {  
        dictList.add(encoder.getDict());
      }  
    });
    
    HDict[] watchDicts = new HDict[dictList.size()];
    HDict[] errDicts = new HDict[errDictList.size()];
    watchDicts = dictList.toArray(watchDicts);
    errDicts = errDictList.toArray(errDicts);
    HDict meta = makeWatchMeta(watchId, leaseTime);
    
    HGrid watchGrid = HGridBuilder.dictsToGrid(meta, watchDicts);
    HGrid errGrid = HGridBuilder.dictsToGrid(meta, errDicts);
    
    HGrid[] grids = new HGrid[2];
    grids[0] = watchGrid;
    grids[1] = errGrid;
    return grids;
  }
  private HDict makeWatchMeta(HStr watchId, HNum leaseTime)
  {
	HDictBuilder metaBuilder = new HDictBuilder();
	if(watchId == null )
	{
	  metaBuilder.add("watchId", "watch-" +BAbsTime.now().getMillis());
	}
	else
	{
	  metaBuilder.add("watchId", watchId);		
	}
	metaBuilder.add("lease", leaseTime);
    return metaBuilder.toDict();	
  }
  private HGrid[] watchSub(HttpServletRequest request, Context cx) throws Exception
  {
  	  String content = getContent(request);
      HGrid grid = new HZincReader(content).readGrid();
      HDict meta = grid.meta();
      HStr watchName = (HStr) meta.get("watchDis", false);
     
      HStr watchId = (HStr) meta.get("watchId", false);
      HNum leaseTime = (meta.has("lease")) 
              ? (HNum) meta.get("lease") 
              : getDefaultLeaseDuration();
      // TODO: Handle Station Ords properly
      String stationName = Sys.getStation().getStationName();

      return makeResponseGrids(grid, stationName, watchId, leaseTime, cx);
  }

  private HNum getDefaultLeaseDuration()
  {
    return HNum.make(((BRelTime) BHaystackWatch.leaseTime.getDefaultValue()).getMillis(), "ms");
  }
  private class TagEncoder implements Runnable
  {
    BOrd ord;
    HRef id;
    BHaystackWatchSubOp watchSubOp;
    Context cx;
    volatile HDict dict;
    volatile boolean error = false;
    volatile boolean complete = false;
    public TagEncoder(BOrd ord, HRef id, BHaystackWatchSubOp watchSubOp, Context cx)
    {
      this.ord = ord;
      this.id = id;
      this.watchSubOp = watchSubOp;
      this.cx = cx;
    }  
    public void run()
    {
      try
      {
        BComponent component = (BComponent) ord.get(watchSubOp, cx);
         dict = BHaystackWatchSubOp.this.encode(component);
      }
      catch(Exception e)
      {
        error = true;
        HDictBuilder db = new HDictBuilder();
        db.add("id", this.id);
        db.add("ord", this.ord.toString());
        db.add("err", e.getClass().getSimpleName() + ":" + e.getMessage());
        dict = db.toDict();
      }
      finally
      {
        complete = true;
      }
    }
    public HDict getDict()
    {
      return dict;
    }
    public boolean isError()
    {
      return error;
    }
    public boolean isComplete()
    {
      return complete;
    }
  }
}
