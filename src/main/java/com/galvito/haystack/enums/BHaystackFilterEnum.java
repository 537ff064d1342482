/*
 * Defines a frozen enum with five fixed ordinals, 0 through 4, naming how alarm routing and spark
 * rules combine, with none last. Its factories map an ordinal or a tag back to one shared
 * instance.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackFilterEnum extends BFrozenEnum
{
	/**
	 * Ordinals run without gaps from 0 to 4, and each constructor call below passes its matching
	 * constant.
	 */
	public static final int ALARM_ROUTER_ONLY = 0;
	public static final int SPARK_RULE_ONLY = 1;
	public static final int ALARM_ROUTER_AND_SPARK_RULE = 2;
	public static final int ALARM_ROUTER_OR_SPARK_RULE = 3;
	public static final int NONE = 4;
	
	public static final BHaystackFilterEnum alarmRouterOnly = new BHaystackFilterEnum(ALARM_ROUTER_ONLY);
	public static final BHaystackFilterEnum sparkRuleOnly = new BHaystackFilterEnum(SPARK_RULE_ONLY);
	public static final BHaystackFilterEnum alarmRouterAndSparkRule = new BHaystackFilterEnum(ALARM_ROUTER_AND_SPARK_RULE);
	public static final BHaystackFilterEnum alarmRouterOrSparkRule = new BHaystackFilterEnum(ALARM_ROUTER_OR_SPARK_RULE);
	public static final BHaystackFilterEnum none = new BHaystackFilterEnum(NONE);
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackFilterEnum.class);

	/** Factory method with ordinal. */
	public static BHaystackFilterEnum make(int ordinal)
	{
	   // Resolves through the range held by alarmRouterOnly; for example, make(3) yields
	   // alarmRouterOrSparkRule.
	   return (BHaystackFilterEnum)BHaystackFilterEnum.alarmRouterOnly.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackFilterEnum make(String tag)
	{
	  return (BHaystackFilterEnum)BHaystackFilterEnum.alarmRouterOnly.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackFilterEnum(int ordinal)
	{
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	public static final BHaystackFilterEnum DEFAULT = alarmRouterOnly;

}
