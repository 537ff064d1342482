package com.galvito.haystack.device.ops;

import java.util.LinkedList;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;

import org.projecthaystack.HDict;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;

/**
 * BHaystackOpsOp responds to requests for Haystack Operations.  The ops() web service is a way to request what
 * Haystack REST API services are supported by the current device.
 * @implNote
 *  Creates dictionary objects for each supported op that describes the op
 */
public class BHaystackOpsOp extends BHaystackDeviceOp
{
    @Override
    public Type getType()
    {
      return TYPE;
    }
    public static final Type TYPE = Sys.loadType(BHaystackOpsOp.class);

    /**
     * Constructs the op with its name and summary.
     */
    public BHaystackOpsOp()
    {
        setOp("ops");
        setSummary("Operations supported by server");
    }

    /**
     * Process the web request for this op.
     * @param op the operation
     * @return HGrid describing the ops supported by this device
     * @implNote Executes the haystack request for implemented haystack ops
     * @see BHaystackDeviceOps
     */
    @Override
    public HGrid op(WebOp op)
    {
      this.getDeviceOps().getLogger().fine("Haystack Ops invoked");
      HGrid grid = HGridBuilder.dictsToGrid(ops());
      this.getDeviceOps().getLogger().fine("Haystack Ops complete");
      return grid;
    }

    /**
     * Encode the list of supported Operations
     * @return A list of dictionaries describing the supported operations.
     */
    private HDict[] ops()
    {
      LinkedList<HDict> opList = new LinkedList<>();
      // Add each op into list
      BHaystackDeviceOps ops = this.getDeviceOps();
      opList.add(ops.getAbout().toDict());
      opList.add(ops.getOps().toDict());
      opList.add(ops.getFormats().toDict());
      opList.add(ops.getRead().toDict());
      opList.add(ops.getNav().toDict());
      opList.add(ops.getWatchSub().toDict());
      opList.add(ops.getWatchUnsub().toDict());
      opList.add(ops.getWatchPoll().toDict());
      opList.add(ops.getPointWrite().toDict());
      opList.add(ops.getHisRead().toDict());
      opList.add(ops.getInvokeAction().toDict());
      opList.add(ops.getQuery().toDict());
      opList.add(ops.getCommit().toDict());
      
      return opList.toArray(new HDict[0]);
    }
}
