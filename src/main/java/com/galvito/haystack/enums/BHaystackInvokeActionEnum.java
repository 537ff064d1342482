/*
 * Defines a frozen enum of two fixed choices, ackAlarm at ordinal 0 and syncTags at ordinal 1,
 * with factories that return the shared instance for an ordinal or a tag.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackInvokeActionEnum extends BFrozenEnum
{
	public static final int ACK_ALARM = 0;
	public static final int SYNC_TAGS = 1;
	
	/**
	 * Each instance is built from the int constant of the same name, so its ordinal matches that
	 * constant.
	 */
	public static final BHaystackInvokeActionEnum ackAlarm = new BHaystackInvokeActionEnum(ACK_ALARM);
	public static final BHaystackInvokeActionEnum syncTags = new BHaystackInvokeActionEnum(SYNC_TAGS);

	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackInvokeActionEnum.class);

	/** Factory method with ordinal. */
	public static BHaystackInvokeActionEnum make(int ordinal)
	{
	   // make(1) looks up ordinal 1 in the type's range and returns syncTags.
	   return (BHaystackInvokeActionEnum)BHaystackInvokeActionEnum.ackAlarm.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackInvokeActionEnum make(String tag)
	{
	  return (BHaystackInvokeActionEnum)BHaystackInvokeActionEnum.ackAlarm.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackInvokeActionEnum(int ordinal)
	{
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	public static final BHaystackInvokeActionEnum DEFAULT = ackAlarm;

}
