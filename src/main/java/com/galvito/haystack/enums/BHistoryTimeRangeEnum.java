/*
 * Defines a fixed Niagara enum of thirteen history time ranges, from today through the past year,
 * each a single shared instance built from an int ordinal. Callers convert an ordinal or a tag
 * name into one of these instances through the two make methods, which both look the value up in
 * the range reached through the today instance.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Ordinal HistoryTimeRange values.
 *
 */
public final class BHistoryTimeRangeEnum extends BFrozenEnum
{
    /**
     * Ordinals run 0 to 12 with no gaps, and each is passed to exactly one instance below, so
     * adding a range needs both a new constant and a new instance.
     */
    public static final int TODAY           = 0;
    public static final int YESTERDAY       = 1;
    public static final int THIS_WEEK       = 2;
    public static final int LAST_WEEK       = 3;
    public static final int PAST_WEEK       = 4;
    public static final int THIS_MONTH      = 5;
    public static final int LAST_MONTH      = 6;
    public static final int PAST_MONTH      = 7;
    public static final int LAST_3MONTHS    = 8;
    public static final int LAST_6MONTHS    = 9;
    public static final int THIS_YEAR       = 10;
    public static final int LAST_YEAR       = 11;
    public static final int PAST_YEAR       = 12;

    public static final BHistoryTimeRangeEnum today         = new BHistoryTimeRangeEnum(TODAY);
    public static final BHistoryTimeRangeEnum yesterday     = new BHistoryTimeRangeEnum(YESTERDAY);
    public static final BHistoryTimeRangeEnum thisWeek      = new BHistoryTimeRangeEnum(THIS_WEEK);
    public static final BHistoryTimeRangeEnum lastWeek      = new BHistoryTimeRangeEnum(LAST_WEEK);
    public static final BHistoryTimeRangeEnum pastWeek      = new BHistoryTimeRangeEnum(PAST_WEEK);
    public static final BHistoryTimeRangeEnum thisMonth     = new BHistoryTimeRangeEnum(THIS_MONTH);
    public static final BHistoryTimeRangeEnum lastMonth     = new BHistoryTimeRangeEnum(LAST_MONTH);
    public static final BHistoryTimeRangeEnum pastMonth     = new BHistoryTimeRangeEnum(PAST_MONTH);
    public static final BHistoryTimeRangeEnum last3Months   = new BHistoryTimeRangeEnum(LAST_3MONTHS);
    public static final BHistoryTimeRangeEnum last6Months   = new BHistoryTimeRangeEnum(LAST_6MONTHS);
    public static final BHistoryTimeRangeEnum thisYear      = new BHistoryTimeRangeEnum(THIS_YEAR);
    public static final BHistoryTimeRangeEnum lastYear      = new BHistoryTimeRangeEnum(LAST_YEAR);
    public static final BHistoryTimeRangeEnum pastYear      = new BHistoryTimeRangeEnum(PAST_YEAR);

    /**
     * Looks the ordinal up in the range built for this type; today serves only as a handle to
     * reach that range.
     */
    public static BHistoryTimeRangeEnum make(int ordinal)
    {
        return (BHistoryTimeRangeEnum)today.getRange().get(ordinal, false);
    }

    public static BHistoryTimeRangeEnum make(String tag)
    {
        return (BHistoryTimeRangeEnum)today.getRange().get(tag);
    }

    private BHistoryTimeRangeEnum(int ordinal)  {  super(ordinal);  }

    /**
     * Must stay below today: static fields initialise in source order, so moving this line above
     * today would leave DEFAULT null.
     */
    public static final BHistoryTimeRangeEnum DEFAULT = today;

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BHistoryTimeRangeEnum.class);
}
