/*
 * Defines a frozen enum of eleven fixed time periods at ordinals 0 to 10, covering day, week,
 * month and year spans, with factories that return the shared instance for an ordinal or a tag.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHaystackTimeRange extends BFrozenEnum
{
	/**
	 * Week, month and year each take three consecutive ordinals in the order this, last, past, so
	 * THIS_MONTH is 5, LAST_MONTH is 6 and PAST_MONTH is 7.
	 */
	public static final int TODAY = 0;
	public static final int YESTERDAY = 1;
	public static final int THIS_WEEK = 2;
	public static final int LAST_WEEK = 3;
	public static final int PAST_WEEK = 4;
	public static final int THIS_MONTH = 5;
	public static final int LAST_MONTH = 6;
	public static final int PAST_MONTH = 7;
	public static final int THIS_YEAR = 8;
	public static final int LAST_YEAR = 9;
	public static final int PAST_YEAR = 10;
	
	/**
	 * Each instance takes the constant of the same name, which keeps today through pastYear at
	 * ordinals 0 through 10.
	 */
	public static final BHaystackTimeRange today = new BHaystackTimeRange(TODAY);
	public static final BHaystackTimeRange yesterday = new BHaystackTimeRange(YESTERDAY);
	public static final BHaystackTimeRange thisWeek = new BHaystackTimeRange(THIS_WEEK);
	public static final BHaystackTimeRange lastWeek = new BHaystackTimeRange(LAST_WEEK);
	public static final BHaystackTimeRange pastWeek = new BHaystackTimeRange(PAST_WEEK);
	public static final BHaystackTimeRange thisMonth = new BHaystackTimeRange(THIS_MONTH);
	public static final BHaystackTimeRange lastMonth = new BHaystackTimeRange(LAST_MONTH);
	public static final BHaystackTimeRange pastMonth = new BHaystackTimeRange(PAST_MONTH);
	public static final BHaystackTimeRange thisYear = new BHaystackTimeRange(THIS_YEAR);
	public static final BHaystackTimeRange lastYear = new BHaystackTimeRange(LAST_YEAR);
	public static final BHaystackTimeRange pastYear = new BHaystackTimeRange(PAST_YEAR);
	
	/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BHaystackTimeRange.class);

	/** Factory method with ordinal. */
	public static BHaystackTimeRange make(int ordinal)
	{
	   // Looks up the ordinal in the range reached through today; make(8) returns thisYear.
	   return (BHaystackTimeRange)BHaystackTimeRange.today.getRange().get(ordinal, false);
	}

	/** Factory method with tag. */
	public static BHaystackTimeRange make(String tag)
	{
	  // Tag lookup goes through the same shared range as the ordinal factory, so both return one
	  // identical instance per value.
	  return (BHaystackTimeRange)BHaystackTimeRange.today.getRange().get(tag);
	}

	/**
	 * Private constructor.
	 */
	private BHaystackTimeRange(int ordinal)
	{
	  super(ordinal);
	}

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
	
	public static final BHaystackTimeRange DEFAULT = today;
}
