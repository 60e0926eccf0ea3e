package co.uk.miraria.downloader.log;

import android.util.Log;

public class LogHelper
{
    // Exceptions
    // Log.ERROR exceptions as object
    // Log.WARN  failed remote calls
    // Log.INFO  failed uri calls, state changes, add/remove
    // Log.DEBUG remote call results, state transitions, verbose external calls, queue scheduling, database calls
    // Log.VERBOSE verbose binder calls

    private static int LEVEL = Log.DEBUG;

    /**
     * This is process-wide and static, so setting it changes logging for every class that asks
     * isLoggable.
     */
    public static void setLevel(int level)
    {
        LEVEL = level;
    }

    /**
     * A level passes when it is at or above the threshold. With the default of DEBUG, DEBUG and
     * higher are logged and VERBOSE is not.
     */
    public static boolean isLoggable(int level)
    {
        return level >= LEVEL;
    }

}
