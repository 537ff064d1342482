/*
 * Opens a spark-rule manager view whose controller starts discovery by invoking the viewed
 * component's submitDiscoveryJob action. It then hands the returned job ord to the learn side and
 * subscribes to that job's events, so completion can reach HaystackSparkRuleLearn.jobComplete. The
 * model and learn objects are built by the factory methods below.
 */
package com.galvito.haystack.alarm.folio.ui;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

public class BHaystackSparkRuleManager extends BAbstractManager
{

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackSparkRuleManager.class);  
  
	protected MgrController makeController() { return new Controller(this); }
	protected MgrModel makeModel() { return new HaystackSparkRuleModel(this); }
	protected MgrLearn makeLearn() { return new HaystackSparkRuleLearn(this); } 
	
	 class Controller extends MgrController
	  {
	  Controller(BHaystackSparkRuleManager mgr) { super(mgr); }
	  
	  public CommandArtifact doDiscover(Context cx) throws Exception
	    {
	    super.doDiscover(cx);
	    
	    BComponent   comp = (BComponent)getManager().getCurrentValue();
	    // The slot is looked up by name; a component without it ends discovery quietly with no job
	    // started.
	    Slot   slot = comp.getSlot("submitDiscoveryJob");

	    if (slot == null)
	      return null;
	    
	    Action action = (Action)slot;

	    BOrd job = (BOrd)comp.invoke(action, null, cx);
	    
	    getManager().getLearn().setJob( job );
	    // Registration must follow setJob, since it subscribes to the job the learn now holds.
	    getManager().registerForComponentEvents(getManager().getLearn().getJob());
	    return null;
	    }
	  }
}
