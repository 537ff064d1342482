/*
 * Defines the database table of the spark-rule manager: only BHaystackSparkRule components are
 * listed and offered as new types. makeColumns both builds the columns and stores them in package
 * fields that HaystackSparkRuleLearn.toRow uses to place discovered values.
 */
package com.galvito.haystack.alarm.folio.ui;

import com.galvito.haystack.alarm.folio.BHaystackSparkRule;

import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class HaystackSparkRuleModel extends MgrModel
{
	public HaystackSparkRuleModel(BHaystackSparkRuleManager manager) 
	{
		super(manager);
	}
	  

	public Type[] getIncludeTypes() 
	{ 
		return new Type[] { BHaystackSparkRule.TYPE }; 
	}
	
	public MgrTypeInfo[] getNewTypes() 
	{ 
		return new MgrTypeInfo[] { MgrTypeInfo.make(BHaystackSparkRule.TYPE) }; 
	}
	
	protected MgrColumn[] makeColumns()
	{
		// MgrColumn flag bit masks
		int readFlags = 5;
		int readUpdateFlags = 7;
		int flags = 1;
		// id gets its own flag set, distinct from the descriptive rule fields after it and from
		// filter and filterOption.
		return new MgrColumn[]
		    {
		    new MgrColumn.Name(),
		    filter = new MgrColumn.Prop(BHaystackSparkRule.filter, flags),
		    filterOption = new MgrColumn.Prop(BHaystackSparkRule.filterOption, flags),
		    
		    id = new MgrColumn.Prop(BHaystackSparkRule.id, readUpdateFlags),
		    
		    displayName = new MgrColumn.Prop(BHaystackSparkRule.displayName, readFlags),
		    disabled = new MgrColumn.Prop(BHaystackSparkRule.disabled, readFlags),
		    help = new MgrColumn.Prop(BHaystackSparkRule.help, readFlags),
		    ruleCost = new MgrColumn.Prop(BHaystackSparkRule.ruleCost, readFlags),
		    ruleFunc = new MgrColumn.Prop(BHaystackSparkRule.ruleFunc, readFlags),
		    ruleOn = new MgrColumn.Prop(BHaystackSparkRule.ruleOn, readFlags),
		    mod = new MgrColumn.Prop(BHaystackSparkRule.mod, readFlags),
		    };
	}
	
	/**
	 * These are assigned only as a side effect of makeColumns and stay null until the model has
	 * built its columns.
	 */
	MgrColumn filter;
	MgrColumn filterOption;
	
	MgrColumn id;
	MgrColumn displayName;
	MgrColumn disabled;
	MgrColumn help; 
	MgrColumn ruleCost;
	MgrColumn ruleFunc;
	MgrColumn ruleOn;
	MgrColumn mod;
}
