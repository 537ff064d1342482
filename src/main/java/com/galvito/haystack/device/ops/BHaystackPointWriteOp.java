/*
 * Handles a Haystack pointWrite request in three steps. First, the Zinc body's first row is parsed
 * and its id is turned into a station handle ord. Next, the resolved control point is written or
 * released at the requested level. Finally, its priority levels are read back as the response
 * grid. Writing picks a value object from the point's kind and the action name for the level, then
 * either invokes that action or sets the matching in slot. op turns any exception from these steps
 * into an error grid.
 */
package com.galvito.haystack.device.ops;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.control.util.BBooleanOverride;
import javax.baja.control.util.BEnumOverride;
import javax.baja.control.util.BNumericOverride;
import javax.baja.control.util.BStringOverride;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HBool;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;
import org.projecthaystack.io.HZincReader;

/**
 * BHaystackPointWriteOp writes a value to, or releases, a priority level of the control point named by
 * the request's id and returns the point's priority array.  Level 1 maps to the emergency override,
 * level 8 to the override and level 17 to the fallback; other levels write the matching "in" slot.
 */
public class BHaystackPointWriteOp extends BHaystackDeviceOp
{

    @Override
    public Type getType() {
      return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BHaystackPointWriteOp.class);

    public BHaystackPointWriteOp() {
      setOp("pointWrite");
      setSummary("Write to a point priority level");
    }

    @Override
    public HGrid op(WebOp op) {
      // Exceptions from parsing, resolving or writing are printed and returned as a Haystack error
      // grid rather than thrown. This includes the ClassCastException raised when the value kind
      // does not match the point.
      try
      {    
        this.getDeviceOps().getLogger().fine("Haystack Point Write invoked");
        HGrid g = pointWrite(op.getRequest(), op.getUser());
        this.getDeviceOps().getLogger().fine("Haystack Point Write complete");
        return g;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return HGridBuilder.errToGrid(e);
      }
    }   
    private HGrid pointWrite(HttpServletRequest request, Context cx) throws Exception
    {
         String content = getContent(request);
         HGrid grid = new HZincReader(content).readGrid();   
         // Only the first row is used; any further rows are ignored.
         HRow row = grid.row(0);
         HRef id = row.getRef("id");
         // TODO: Handle Station Ords properly
         String stationName = Sys.getStation().getStationName();
         // Removing the station name and dash prefix from the ref leaves the component handle, so
         // a handle of 1a2b becomes the ord station:|h:1a2b.
         String handleStr = id.toString().replaceFirst(stationName + "-", "");

         BOrd ord = BOrd.make("station:|h:" + handleStr);
         BComponent c = (BComponent) ord.get(this, cx);
         if(c instanceof BControlPoint)
         {
        	 // Without a level nothing is written, and the request only reads back the priority
        	 // array.
        	 if(row.has("level"))
        	 {
        		 // Write Point per request
        		 int level = row.getInt("level");
        		 HVal val = null;
        		 if(row.has("val"))
        		 {
        			 // A missing val leaves val null, which pointWrite treats as releasing the
        			 // level.
        			 val = row.get("val" , false);	 
        		 }
        		 // Only levels 1, 8 and 17 map to point actions. Every other level passes a null
        		 // action and goes to the in slot of the same number, so level 10 writes in10.
        		 switch(level)
        		 {
        			case 1: pointWrite(c, val, "emergencyOverride" , level, cx); break;
        			case 8: pointWrite(c, val, "override" , level, cx); break;
        			case 17: pointWrite(c,val, "set" , level, cx); break;
        			default: pointWrite(c, val, null , level, cx); break;
        		 }
        	 }
        	 return readPoint(c);
         }
         else
         {    
           // A component that is not a control point gets a one-row grid with the err marker and a
           // dis message instead of an exception.
           HDictBuilder b = new HDictBuilder();
           b.add("err");
           b.add("dis",id + " does not identify a point.");
           return HGridBuilder.dictToGrid(b.toDict());
         }
    }
    /**
     * For a non-null val, builds the value object o, then either invokes the named action with it
     * or sets the in slot for the level; a null val releases the level instead. The val must match
     * the point kind: a number for numeric points, a string for enum and string points, and a
     * boolean for boolean points.
     */
    private void pointWrite(BComponent c, HVal val, String action, int level, Context cx) throws Exception
    {
        Object o = null;
        // An empty action stands for a plain priority level, so the string comparisons below never
        // see null.
        if(action == null) action = "";
        if(val != null)
        {
        	if( c instanceof BNumericPoint)
            {
        	  HNum numVal = (HNum) val;
        	  if(action.equals("override"))
        	  {
                // At level 8, a val of 72 becomes a BNumericOverride of 72, which is passed to the
                // override action.
                o = new BNumericOverride(numVal.val);
        	  }
              else if(action.equals("set") || action.equals("emergencyOverride"))
              {
                o = BDouble.make(numVal.val);
              }
        	  else
        	  {
        		  // Plain levels store a status value directly in the in slot, so level 10 with 50
        		  // sets in10 to a numeric status of 50.
        		  o = new BStatusNumeric(numVal.val);
        	  }
            }
       	    else if( c instanceof BEnumPoint)
            {
              HStr strVal = (HStr) val;
              BEnumPoint ep = (BEnumPoint) c;
              BEnumRange range = ep.getEnum().getRange();
              // The Haystack value is the enum tag, and its ordinal comes from the point's own
              // range, so the tag must belong to that range.
              int ordinal = range.get(strVal.val).getOrdinal();
              if(action.equals("override"))
        	  {
                o = new BEnumOverride(BDynamicEnum.make(ordinal, range));
        	  }
              else if(action.equals("set") || action.equals("emergencyOverride"))
        	  {
                o = BDynamicEnum.make(ordinal, range);
        	  }
        	  else
        	  {
        		  BDynamicEnum de = BDynamicEnum.make(ordinal, range);
        		  o = new BStatusEnum(de.getEnum());
        	  }
            }
        	else if( c instanceof BBooleanPoint)
            {
        	  HBool boolVal = (HBool) val;
        	  // For boolean points the action name is chosen from the value, while the override
        	  // object is still passed as the argument. Level 8 with true invokes active, and
        	  // level 1 with false invokes emergencyInactive.
        	  if(action.equals("override") || action.equals("emergencyOverride"))
        	  {
        		o = new BBooleanOverride(boolVal.val);
        		if(action.equals("override"))
        		{
        		  action = (boolVal.val) ? "active" : "inactive";
        		}
        		else
        		{
        		  action = (boolVal.val) ? "emergencyActive" : "emergencyInactive";	
        		}
        	  }
        	  else if(action.equals("set"))
        	  {
        		o = BBoolean.make(boolVal.val);  
        	  }
        	  else
        	  {
        		o = new BStatusBoolean(boolVal.val);
        	  }
            }
        	else if( c instanceof BStringPoint)
        	{
        	  HStr strVal = (HStr) val;
        	  if(action.equals("override"))
        	  {
          	    o = new BStringOverride(strVal.val);
        	  }
        	  else if(action.equals("set") || action.equals("emergencyOverride"))
        	  {
        		o = BString.make(strVal.val);
        	  }
        	  else
        	  {
        	    o = new BStatusString(strVal.val);
        	  }
        	}
     	    else
     	    {
     		  throw new Exception("Unsupported point type named by id");
            }
        }
        
        // On release, the override and emergencyOverride actions are undone by invoking auto and
        // emergencyAuto. Level 17 and the in slots are released by setting the slot's status to
        // null, which readPoint then reports as no value.
        if(val == null)
        {
    	  // release
    	  if(action.equals("override") || action.equals("active") || action.equals("inactive"))
    	  {
    		c.invoke(c.getAction("auto"), null, cx);
    	  }
    	  else if(action.equals("emergencyOverride") || action.equals("emergencyActive") || action.equals("emergencyInactive"))
    	  {
    		c.invoke(c.getAction("emergencyAuto"), null, cx);
    	  }
    	  else if(action.equals("set"))
    	  {
    		BStatusValue sv = (BStatusValue) c.get("fallback");
    		sv.set(BStatusValue.status, BStatus.nullStatus, cx);
    	  }
    	  else
    	  {
    	    String slotName = "in" + level;
    	    BStatusValue sv = (BStatusValue) c.get(slotName);
    	    sv.set(BStatusValue.status, BStatus.nullStatus, cx);
    	  }
       	  
        }
        else if(o != null)
        {
    	    // Named actions, including the renamed boolean ones, are invoked with o. An empty
    	    // action means a plain level, which is written straight into its in slot.
    	    if(action.equals("override") || action.equals("emergencyOverride") || action.equals("set") || 
    	       action.equals("active") || action.equals("inactive") || action.equals("emergencyActive") || action.equals("emergencyInactive"))
            {
    		  c.invoke(c.getAction(action), (BValue) o, cx);
    	    }
      	    else
      	    {
      	      String slotName = "in" + level;
      	      c.set(slotName, (BValue) o, cx);
      	    }
        }
         else
         {
           throw new Exception("Null value detected during point write process.");
         }
    }
    /**
     * Read a point that has no information about which priority to read, so must read
     * it from all.
     */
    private HGrid readPoint(BComponent c)
    {
      // Builds one row per level from 1 to 17. Index i maps to slot in(i+1), and the last index,
      // 16, maps to fallback for level 17.
      HDict[] dicts = new HDict[17];
      for(int i = 0;i<17;i++)
      {
        HDictBuilder builder = new HDictBuilder();
        builder.add("level", (i + 1));
        builder.add("levelDis", "Priority " + (i + 1));
        builder.add("who", "unknown");
        BValue val = c.get(i == 16 ? "fallback" : "in" + (i + 1));
        // A null status marks an empty level, so the row gets no val tag; for example, a released
        // in5 yields level 5 with no val.
        if(val instanceof BStatusValue && ((BStatusValue) val).getStatus().isNull()) val = null;
        if(val instanceof BStatusNumeric)
        {
           double dVal = ((BStatusNumeric) val).getValue();
           builder.add("val", dVal);
        }
        else if(val instanceof BStatusEnum)
        {
           BDynamicEnum dVal = ((BStatusEnum) val).getValue();
           // Enum levels are reported by tag, the same form that the write path accepts.
           builder.add("val", dVal.getTag());
        }
        else if(val instanceof BStatusBoolean)
        {
           boolean dVal = ((BStatusBoolean) val).getValue();
           builder.add("val", dVal);
        }
        else if(val instanceof BStatusString)
        {
           String dVal = ((BStatusString) val).getValue();
           builder.add("val", dVal);     
        }
        dicts[i] = builder.toDict();
      }
      return HGridBuilder.dictsToGrid(dicts);
    }
}
