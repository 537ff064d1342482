/*
 * Checked exception whose message quotes the unsupported time range ordinal passed in.
 */
package com.galvito.haystack.exception;

public class UnsupportedTimeRangeException extends Exception
{
    public UnsupportedTimeRangeException(int timeRange)
    {
        super("Unsupported Time Range Detected: '"+timeRange+"'");
    }
}
