/*
 * Shared helpers for Nitro requests. They supply a cached Accept header set, parse and format
 * timestamps in UTC, and do Calendar arithmetic for day boundaries and for the window from seven
 * days back to the end of seven days ahead. Methods taking a Calendar clone it, so the caller's
 * Calendar is never changed. Methods taking a Date work in the default time zone, while formatting
 * uses UTC.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.RequestHeaders;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.Iso8601Parser;

public final class NitroUtils
{
    private static HeaderProvider sNitroRequestProperies;

    /**
     * Built on first call and then reused, so every caller receives the same HeaderProvider object
     * holding only Accept: application/json.
     */
    public static HeaderProvider getNitroRequestProperties(){
        if(sNitroRequestProperies == null)
        {
            RequestHeaders header = new RequestHeaders();
            header.setHeader("Accept", "application/json");
            sNitroRequestProperies = header;
        }
        return sNitroRequestProperies;
    }

    public static Date nitroDate(String dateAsText) throws ParseException
    {
        return nitroDateFormat().parse(dateAsText);
    }

    /**
     * A new formatter is made on each call because SimpleDateFormat keeps mutable state. The Z is
     * a literal, so text must end in Z and is read as UTC; Locale.ENGLISH keeps the format
     * independent of the device locale.
     */
    public static SimpleDateFormat nitroDateFormat()
    {
        SimpleDateFormat nitroDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH );
        nitroDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return nitroDateFormat;
    }

    /**
     * Each case falls through to the ones below, so a coarser field resets every finer one. For
     * example, DATE turns 14:35:20.500 into 00:00:00.000 of the same day, SECOND clears only
     * milliseconds, and any other field returns an unchanged copy.
     */
    public static Calendar normalizeTo(Calendar cal, int field)
    {
        Calendar normalized = (Calendar) cal.clone();

        switch (field)
        {
            case Calendar.YEAR:
                normalized.set(Calendar.MONTH, Calendar.JANUARY);
                normalized.clear(Calendar.DAY_OF_MONTH);
                // zoom out further to month
            case Calendar.MONTH:
                normalized.set(Calendar.DAY_OF_MONTH, 1);
                // zoom out further to day
            case Calendar.DATE:
                normalized.set(Calendar.HOUR_OF_DAY, 0);
                // zoom out further to hour
            case Calendar.HOUR_OF_DAY:
                normalized.clear(Calendar.MINUTE);
                // zoom out further to minute
            case Calendar.MINUTE:
                normalized.clear(Calendar.SECOND);
                // zoom out further to second
            case Calendar.SECOND:
                normalized.clear(Calendar.MILLISECOND);
            default:
                break;
        }

        return normalized;
    }

    public static long getIso8601Duration( String iso8601Duration )
    {
        return Iso8601Parser.parseDuration(iso8601Duration);
    }

    public static String getBeginningOfSevenDaysPrevious(Calendar now)
    {
        Date sevenDaysAgoDate = getBeginningOfSevenDaysPreviousAsDate(now);

        return NitroUtils.nitroDateFormat().format(sevenDaysAgoDate);
    }

    /**
     * A Calendar at 14:35 yields midnight seven days earlier in that Calendar's zone. Formatted in
     * UTC by getBeginningOfSevenDaysPrevious, a Calendar in UTC+1 shows 23:00:00 of the day before
     * that.
     */
    public static Date getBeginningOfSevenDaysPreviousAsDate(Calendar now)
    {
        Calendar sevenDaysAgo = (Calendar) now.clone();
        sevenDaysAgo.add( Calendar.DATE, -7 );
        sevenDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        sevenDaysAgo.clear(Calendar.MINUTE);
        sevenDaysAgo.clear(Calendar.SECOND);
        sevenDaysAgo.clear(Calendar.MILLISECOND);

        return sevenDaysAgo.getTime();
    }


    /**
     * Finds midnight in the default time zone, whatever zone produced the Date.
     */
    public static Date getStartOfDayAsDate(Date dayOfInterest)
    {
        Calendar startOfInterestedDate = Calendar.getInstance();
        startOfInterestedDate.setTime(dayOfInterest);
        startOfInterestedDate.set(Calendar.HOUR_OF_DAY, 0);
        startOfInterestedDate.clear(Calendar.MINUTE);
        startOfInterestedDate.clear(Calendar.SECOND);
        startOfInterestedDate.clear(Calendar.MILLISECOND);

        return startOfInterestedDate.getTime();
    }


    /**
     * Same as getStartOfDayAsDate, but at 00:00:01.
     */
    public static Date getSecondAfterStartOfDayAsDate(Date dayOfInterest)
    {
        Calendar startOfInterestedDate = Calendar.getInstance();
        startOfInterestedDate.setTime(dayOfInterest);
        startOfInterestedDate.set(Calendar.HOUR_OF_DAY, 0);
        startOfInterestedDate.clear(Calendar.MINUTE);
        startOfInterestedDate.set(Calendar.SECOND, 1);
        startOfInterestedDate.clear(Calendar.MILLISECOND);
        
        return startOfInterestedDate.getTime();
    }

    /**
     * Gives 23:59:59.000 of the same day in the default time zone.
     */
    public static Date getSecondBeforeEndOfDayAsDate(Date dayOfInterest)
    {
        Calendar endOfInterestedDate = Calendar.getInstance();
        endOfInterestedDate.setTime(dayOfInterest);
        endOfInterestedDate.set(Calendar.HOUR_OF_DAY, 23);
        endOfInterestedDate.set(Calendar.MINUTE, 59);
        endOfInterestedDate.set(Calendar.SECOND, 59);
        endOfInterestedDate.clear(Calendar.MILLISECOND);
        
        return endOfInterestedDate.getTime();
    }

    /*
     * One second before midnight at the start of the eighth day
     * after the given time, in Nitro date format.
     */
    public static String getSecondBeforeEightDaysInFuture(Calendar now)
    {
        Date eightDaysFromTodayDate = getSecondBeforeEightDaysInFutureAsDate(now);
        return NitroUtils.nitroDateFormat().format(eightDaysFromTodayDate);
    }

    /**
     * Subtracting the second after setting midnight rolls back into the previous day. A Calendar
     * at 14:35 therefore gives 23:59:59 on the seventh day after it.
     */
    public static Date getSecondBeforeEightDaysInFutureAsDate(Calendar now)
    {
        Calendar eightDaysFromToday = (Calendar) now.clone();
        eightDaysFromToday.add( Calendar.DATE, 8 );
        eightDaysFromToday.set(Calendar.HOUR_OF_DAY, 0);
        eightDaysFromToday.clear(Calendar.MINUTE);
        eightDaysFromToday.clear(Calendar.SECOND);
        eightDaysFromToday.clear(Calendar.MILLISECOND);
        eightDaysFromToday.add( Calendar.SECOND, -1 );
        
        return eightDaysFromToday.getTime();
    }

    /**
     * When both arrays are present, the result is a new array with first's runtime component type,
     * holding first's elements and then second's. If only one is non-null, that same array is
     * returned uncopied; if both are null, the result is null.
     */
    public static <T> T[] concatArrays(T[] first, T[] second) {
        if (null != first && null != second) {
            T[] result = Arrays.copyOf(first, first.length + second.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        }
        if (null != first) {
            return first;
        }
        else if (null != second) {
            return second;
        }
        else {
            return null;
        }
    }
}
