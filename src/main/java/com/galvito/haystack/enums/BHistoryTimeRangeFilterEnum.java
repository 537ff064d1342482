/*
 * Defines a fixed Niagara enum with three options for which ends of a history time range are
 * bounded: both, only the start, or only the end. The make methods return the shared instances by
 * ordinal or tag through the range of limitTimeRange, which is also DEFAULT.
 */
package com.galvito.haystack.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *
 * Options for limiting the start and end of a history time range.
 *
 */
public final class  BHistoryTimeRangeFilterEnum extends BFrozenEnum
{
    public static final int LIMIT_TIME_RANGE             = 0;
    public static final int LIMIT_TIME_RANGE_START_ONLY  = 1;
    public static final int LIMIT_TIME_RANGE_END_ONLY    = 2;

    public static final BHistoryTimeRangeFilterEnum limitTimeRange            = new BHistoryTimeRangeFilterEnum(LIMIT_TIME_RANGE);
    public static final BHistoryTimeRangeFilterEnum limitTimeRangeStartOnly   = new BHistoryTimeRangeFilterEnum(LIMIT_TIME_RANGE_START_ONLY);
    public static final BHistoryTimeRangeFilterEnum limitTimeRangeEndOnly     = new BHistoryTimeRangeFilterEnum(LIMIT_TIME_RANGE_END_ONLY);

    public static BHistoryTimeRangeFilterEnum make(int ordinal)
    {
        return (BHistoryTimeRangeFilterEnum)limitTimeRange.getRange().get(ordinal, false);
    }

    public static BHistoryTimeRangeFilterEnum make(String tag)
    {
        return (BHistoryTimeRangeFilterEnum)limitTimeRange.getRange().get(tag);
    }

    private BHistoryTimeRangeFilterEnum(int ordinal)  {  super(ordinal);  }

    /**
     * Must follow limitTimeRange, since static fields initialise in textual order and an earlier
     * DEFAULT would be null.
     */
    public static final BHistoryTimeRangeFilterEnum DEFAULT = limitTimeRange;

    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BHistoryTimeRangeFilterEnum.class);
}
