/*
 * Turns a period given as an int code into an array of two instants, start then end, in a caller's
 * time zone, and can then drop one end. makeFilteredTimeRange calls makeRange, whose switch picks
 * a private builder for the period, and then filter, which keeps both ends or nulls out one of
 * them. The builders combine small helpers that find a day, US week, month or year boundary in the
 * target zone at 00:00 or at 23:59:59.999999999. Every helper gets the current time through
 * now(timezone), which calls the public now(), so each bound comes from its own clock reading.
 */
package com.galvito.haystack.history;

import com.galvito.haystack.enums.BHistoryTimeRangeEnum;
import com.galvito.haystack.enums.BHistoryTimeRangeFilterEnum;
import com.galvito.haystack.exception.UnsupportedTimeRangeException;
import com.galvito.haystack.exception.UnsupportedTimeRangeFilterException;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.Locale;
import java.util.TimeZone;

public class TimeRangeFilterFactory {
    /**
     * An unknown period code throws from makeRange before the filter code is looked at; both
     * checked exceptions reach the caller unchanged.
     */
    public final OffsetDateTime[] makeFilteredTimeRange(int timeRange,
                                                        int timeRangeFilter,
                                                        TimeZone timeZone)
            throws UnsupportedTimeRangeException
            , UnsupportedTimeRangeFilterException {
        OffsetDateTime[] range = makeRange(timeRange, timeZone);
        range = filter(range, timeRangeFilter);
        return range;
    }

    /**
     * startDate and endDate
     */
    public final OffsetDateTime[] makeRange(int timeRange,
                                            TimeZone timeZone)
            throws UnsupportedTimeRangeException {
        final OffsetDateTime[] range;
        // Each case maps one period code to its builder, and each builder returns a two-element
        // array with the start at index 0 and the end at index 1. Any other code throws
        // UnsupportedTimeRangeException carrying that code.
        switch (timeRange) {
            case BHistoryTimeRangeEnum.TODAY:
                range = today(timeZone);
                break;
            case BHistoryTimeRangeEnum.YESTERDAY:
                range = yesterday(timeZone);
                break;
            case BHistoryTimeRangeEnum.THIS_WEEK:
                range = thisWeek(timeZone);
                break;
            case BHistoryTimeRangeEnum.LAST_WEEK:
                range = lastWeek(timeZone);
                break;
            case BHistoryTimeRangeEnum.PAST_WEEK:
                range = pastWeek(timeZone);
                break;
            case BHistoryTimeRangeEnum.THIS_MONTH:
                range = thisMonth(timeZone);
                break;
            case BHistoryTimeRangeEnum.LAST_MONTH:
                range = lastMonth(timeZone);
                break;
            case BHistoryTimeRangeEnum.PAST_MONTH:
                range = pastMonth(timeZone);
                break;
            case BHistoryTimeRangeEnum.LAST_3MONTHS:
                range = last3Months(timeZone);
                break;
            case BHistoryTimeRangeEnum.LAST_6MONTHS:
                range = last6Months(timeZone);
                break;
            case BHistoryTimeRangeEnum.THIS_YEAR:
                range = thisYear(timeZone);
                break;
            case BHistoryTimeRangeEnum.LAST_YEAR:
                range = lastYear(timeZone);
                break;
            case BHistoryTimeRangeEnum.PAST_YEAR:
                range = pastYear(timeZone);
                break;
            default:
                throw new UnsupportedTimeRangeException(timeRange);
        }
        return range;
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] filter(OffsetDateTime[] range
            , int timeRangeFilter)
            throws UnsupportedTimeRangeFilterException {
        final OffsetDateTime[] rangeFilter;
        // LIMIT_TIME_RANGE hands back the caller's array itself, not a copy, while the other two
        // cases build a new array with null in place of the dropped end.
        switch (timeRangeFilter) {
            case BHistoryTimeRangeFilterEnum.LIMIT_TIME_RANGE:
                rangeFilter = range;
                break;
            case BHistoryTimeRangeFilterEnum.LIMIT_TIME_RANGE_START_ONLY:
                rangeFilter = new OffsetDateTime[]{range[0], null};
                break;
            case BHistoryTimeRangeFilterEnum.LIMIT_TIME_RANGE_END_ONLY:
                rangeFilter = new OffsetDateTime[]{null, range[1]};
                break;
            default:
                throw new UnsupportedTimeRangeFilterException(timeRangeFilter);
        }
        return rangeFilter;
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] today(TimeZone timezone) {
        // Both ends fall on the current date in timezone: local midnight, and one nanosecond
        // before the next midnight.
        OffsetDateTime start = todayStart(timezone);
        OffsetDateTime end = todayEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] yesterday(TimeZone timezone) {
        // minusDays on an OffsetDateTime keeps today's offset, so both bounds carry today's offset
        // even if a daylight-saving change fell between the two days.
        OffsetDateTime start = todayStart(timezone).minusDays(1);
        OffsetDateTime end = todayEnd(timezone).minusDays(1);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] thisWeek(TimeZone timezone) {
        // Runs from Sunday to Saturday of the current week, because US week fields number Sunday
        // as day 1.
        OffsetDateTime start = thisWeekStart(timezone);
        OffsetDateTime end = thisWeekEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] lastWeek(TimeZone timezone) {
        // Moving both ends of the current week back seven days gives the previous
        // Sunday-to-Saturday week.
        OffsetDateTime start = thisWeekStart(timezone).minusWeeks(1);
        OffsetDateTime end = thisWeekEnd(timezone).minusWeeks(1);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] pastWeek(TimeZone timezone) {
        // Starts at midnight seven days before today and ends at the end of today, so it spans
        // eight calendar dates, today included.
        OffsetDateTime start = todayStart(timezone).minusDays(7);
        OffsetDateTime end = todayEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] thisMonth(TimeZone timezone) {
        OffsetDateTime start = thisMonthStart(timezone);
        OffsetDateTime end = thisMonthEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] lastMonth(TimeZone timezone) {
        // The start is rebuilt from local date-time and zoned again, so it takes the offset in
        // force at the start of last month rather than this month's offset.
        OffsetDateTime start = OffsetDateTime.from(thisMonthStart(timezone).toLocalDateTime().minusMonths(1).atZone(timezone.toZoneId()));
        // last instant before this month starts
        OffsetDateTime end = thisMonthStart(timezone).minusNanos(1);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * Covers the three whole months before the current one and leaves the current month out: if
     * now falls in April, the range runs from the start of January to the end of March.
     */
    private OffsetDateTime[] last3Months(TimeZone timezone) {
        OffsetDateTime start = OffsetDateTime.from(thisMonthStart(timezone).toLocalDateTime().minusMonths(3).atZone(timezone.toZoneId()));
        OffsetDateTime end = thisMonthStart(timezone).minusNanos(1);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * Same shape as last3Months with six months: from any day in April, the range runs from the
     * start of the previous October to the end of March.
     */
    private OffsetDateTime[] last6Months(TimeZone timezone) {
        OffsetDateTime start = OffsetDateTime.from(thisMonthStart(timezone).toLocalDateTime().minusMonths(6).atZone(timezone.toZoneId()));
        OffsetDateTime end = thisMonthStart(timezone).minusNanos(1);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] pastMonth(TimeZone timezone) {
        // Goes thirty days back from today's midnight and ends at the end of today, so it covers
        // 31 calendar dates whatever the month lengths.
        OffsetDateTime start = todayStart(timezone).minusDays(30);
        OffsetDateTime end = todayEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] thisYear(TimeZone timezone) {
        OffsetDateTime start = thisYearStart(timezone);
        OffsetDateTime end = thisYearEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] lastYear(TimeZone timezone) {
        // minusYears moves both ends to the previous calendar year, and the end stays on the last
        // day because every year ends on the thirty-first of December.
        OffsetDateTime start = thisYearStart(timezone).minusYears(1);
        OffsetDateTime end = thisYearEnd(timezone).minusYears(1);
        return new OffsetDateTime[]{start, end};
    }

    /**
     * startDate and endDate
     */
    private OffsetDateTime[] pastYear(TimeZone timezone) {
        // Goes back 365 days from today's midnight, so when a leap day lies in between, the start
        // lands one date later than today's date a year ago.
        OffsetDateTime start = todayStart(timezone).minusDays(365);
        OffsetDateTime end = todayEnd(timezone);
        return new OffsetDateTime[]{start, end};
    }

    private OffsetDateTime thisYearStart(TimeZone timezone) {
        return OffsetDateTime.from(
                now(timezone)
                        .withDayOfYear(1)
                        .toLocalDate()
                        .atStartOfDay()
                        .atZone(timezone.toZoneId()));
    }

    /**
     * lengthOfYear is 365 or 366, so withDayOfYear with that value lands on the year's last day in
     * either case.
     */
    private OffsetDateTime thisYearEnd(TimeZone timezone) {
        LocalDateTime now = now(timezone);
        return OffsetDateTime.from(
                now
                        .withDayOfYear(now.toLocalDate().lengthOfYear())
                        .toLocalDate()
                        .atTime(23, 59, 59, 999999999)
                        .atZone(timezone.toZoneId()));

    }

    private OffsetDateTime thisMonthStart(TimeZone timezone) {
        // The calendar date is the one in timeZone at the instant of now(), which reads the JVM
        // default zone's clock.
        return OffsetDateTime.from(
                now(timezone)
                        .withDayOfMonth(1)
                        .toLocalDate()
                        .atStartOfDay()
                        .atZone(timezone.toZoneId()));
    }

    /**
     * lengthOfMonth gives the last day of the current month, for example 29 for February in a leap
     * year and 30 for April.
     */
    private OffsetDateTime thisMonthEnd(TimeZone timezone) {
        LocalDateTime now = now(timezone);
        return OffsetDateTime.from(
                now
                        .withDayOfMonth(now.toLocalDate().lengthOfMonth())
                        .toLocalDate()
                        .atTime(23, 59, 59, 999999999)
                        .atZone(timezone.toZoneId()));
    }

    private OffsetDateTime thisWeekStart(TimeZone timezone) {
        // Locale.US weeks start on Sunday, so dayOfWeek value 1 is Sunday: on a Wednesday,
        // with(fieldUS, 1L) moves back three days.
        final TemporalField fieldUS = WeekFields.of(Locale.US).dayOfWeek();
        return OffsetDateTime.from(
                now(timezone)
                        .with(fieldUS, 1L)
                        .toLocalDate()
                        .atStartOfDay()
                        .atZone(timezone.toZoneId()));
    }

    private OffsetDateTime thisWeekEnd(TimeZone timezone) {
        // Value 7 is Saturday: from a Wednesday this moves forward three days and stays in the
        // same Sunday-based week.
        final TemporalField fieldUS = WeekFields.of(Locale.US).dayOfWeek();
        return OffsetDateTime.from(
                now(timezone)
                        .with(fieldUS, 7L)
                        .toLocalDate()
                        .atTime(23, 59, 59, 999999999)
                        .atZone(timezone.toZoneId()));

    }

    private OffsetDateTime todayStart(TimeZone timezone) {
        // If a daylight-saving gap covers midnight, atZone moves the time forward by the length of
        // the gap, so the start can come after 00:00 in such zones.
        return OffsetDateTime.from(now(timezone).toLocalDate().atStartOfDay().atZone(timezone.toZoneId()));
    }

    private OffsetDateTime todayEnd(TimeZone timezone) {
        return OffsetDateTime.from(now(timezone).toLocalDate().atTime(23, 59, 59, 999999999).atZone(timezone.toZoneId()));
    }

    /**
     * This method is public and can be overridden, and every bound reads the clock only through
     * it, so a subclass that returns a fixed value pins all the ranges to that moment.
     */
    public LocalDateTime now() {
        return LocalDateTime.now();
    }

    private LocalDateTime now(TimeZone timezone) {
        // The default zone's wall-clock reading is tied to an instant and then read as wall-clock
        // time in timezone: at 10:00 in a UTC+1 default zone, a UTC-5 timezone gives 04:00.
        return now().atZone(ZoneId.systemDefault()).withZoneSameInstant(timezone.toZoneId()).toLocalDateTime();
    }
}
