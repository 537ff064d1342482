/*
 * Fills the discovery pane of the spark-rule manager from a completed discovery job, turning each
 * child of the job's results into a row. Existing BHaystackSparkRule components are matched to
 * results by id, and toRow copies a result's fields into the model's columns when a rule is added.
 * The job reference comes either from jobComplete or from setHaystackJob.
 */
package com.galvito.haystack.alarm.folio.ui;

import com.galvito.haystack.alarm.folio.BHaystackSparkRule;
import com.galvito.haystack.alarm.folio.BHaystackSparkRuleDiscoveryJob;
import com.galvito.haystack.alarm.folio.BHaystackSparkRuleDiscoveryResult;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class HaystackSparkRuleLearn extends MgrLearn 
{
	public HaystackSparkRuleLearn(BHaystackSparkRuleManager mgr)
	{
		super(mgr);
	}
	
	public BImage getIcon(Object discovered)
	{
		return iconImg;
	}

	public BHaystackSparkRuleDiscoveryJob getHaystackJob()
	{
		return job;
	}
	
	/**
	 * Matching is by string: the result's id must equal the rule's id rendered with toString, and
	 * components that are not spark rules never count as existing.
	 */
	public boolean isExisting(Object discovered, BComponent c)
	{
		if (!(c instanceof BHaystackSparkRule))
			return false;
		
		BHaystackSparkRuleDiscoveryResult res = (BHaystackSparkRuleDiscoveryResult)discovered;
		BHaystackSparkRule rule = (BHaystackSparkRule)c;
		
		return res.getId().equals(rule.getId().toString());
	}
	
	public boolean isMatchable(Object discovered, BComponent db)
	{
		return db instanceof BHaystackSparkRule;
	}
	
	public void jobComplete(BJob j)
	{
		// The job is leased for Integer.MAX_VALUE before its results are read, and the cast below
		// assumes a BHaystackSparkRuleDiscoveryJob.
		j.lease(Integer.MAX_VALUE);
		job = (BHaystackSparkRuleDiscoveryJob)j;
		updateRoots(job.getResults().getChildComponents());
	}
	
	public void setHaystackJob(BHaystackSparkRuleDiscoveryJob job)
	{
		this.job = job;
	}

	public void toRow(Object discovered, MgrEditRow row) throws Exception
	{
		BHaystackSparkRuleDiscoveryResult res = asResult(discovered);
		
		// The model's column fields are set only inside its makeColumns, so that must have run
		// before rows are filled.
		HaystackSparkRuleModel m = (HaystackSparkRuleModel)getManager().getModel();
	    row.setName(res.getName());
		row.setCell(m.id, BString.make(res.getId()));
		row.setCell(m.displayName, BString.make(res.getDisplayName()));
		row.setCell(m.disabled, BBoolean.make(res.getDisabled()));
		
		// The help text is printed to standard output before it is copied into the row.
		String help = res.getHelp();
		System.out.println("Help: " + help);
		row.setCell(m.help, BString.make(res.getHelp()));
		row.setCell(m.ruleCost, BString.make(res.getRuleCost()));
		row.setCell(m.ruleFunc, BString.make(res.getRuleFunc()));
		row.setCell(m.ruleOn, BString.make(res.getRuleOn()));
		// mod is passed through as is, unlike the string fields above, which are wrapped in
		// BString.
		row.setCell(m.mod, res.getMod());	
	}
	
	public MgrTypeInfo[] toTypes(Object discovered)
	{
		return new MgrTypeInfo[] { MgrTypeInfo.make(BHaystackSparkRule.TYPE)};
	}
	
	protected MgrColumn[] makeColumns()
	{
			return new MgrColumn[]
		    {
		    new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.id),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.displayName),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.disabled),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.help),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.ruleCost),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.ruleFunc),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.ruleOn),
			new MgrColumn.Prop(BHaystackSparkRuleDiscoveryResult.mod),			
		    };
	}

	private static BHaystackSparkRuleDiscoveryResult asResult(Object discovered)
	{
		return (BHaystackSparkRuleDiscoveryResult)discovered;
	}

	private static BImage iconImg = BImage.make(BIcon.make("module://csi3haystack/rsc/icons/spark.png"));
	
	/**
	 * Null until jobComplete or setHaystackJob assigns it, so getHaystackJob can return null.
	 */
	private BHaystackSparkRuleDiscoveryJob job;
}
