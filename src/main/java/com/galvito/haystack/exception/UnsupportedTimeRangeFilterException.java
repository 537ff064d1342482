/*
 * Checked exception whose message quotes the time range filter ordinal it was given.
 */
package com.galvito.haystack.exception;

public class UnsupportedTimeRangeFilterException extends Exception
{
    public UnsupportedTimeRangeFilterException(int timeRangeFilter)
    {
        super("Unsupported Time Range Filter Option: '"+timeRangeFilter+"'");
    }
}
