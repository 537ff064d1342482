/*
 * Defines a frozen enum of three fixed options, none, stationName and custom, at ordinals 0 to 2,
 * with factories that return the matching shared instance.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackPrependIdEnum extends BFrozenEnum
{
	/**
	 * NONE here is the int ordinal 0; the instance with that ordinal is the lowercase field none.
	 */
	public static final int NONE = 0;
	public static final int STATION_NAME = 1;
	public static final int CUSTOM = 2;
	
	public static final BHaystackPrependIdEnum none = new BHaystackPrependIdEnum(NONE);
	public static final BHaystackPrependIdEnum stationName = new BHaystackPrependIdEnum(STATION_NAME);
	public static final BHaystackPrependIdEnum custom = new BHaystackPrependIdEnum(CUSTOM);
	
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackPrependIdEnum.class);

	/** Factory method with ordinal. */
	public static BHaystackPrependIdEnum make(int ordinal)
	{
	   // The range is reached through none, the ordinal-0 instance; make(2) returns custom.
	   return (BHaystackPrependIdEnum)BHaystackPrependIdEnum.none.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackPrependIdEnum make(String tag)
	{
	  return (BHaystackPrependIdEnum)BHaystackPrependIdEnum.none.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackPrependIdEnum(int ordinal)
	{
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	public static final BHaystackPrependIdEnum DEFAULT = none;
}
