/*
 * Keeps the download queue service running through an alarm. schedule sets a one-shot RTC alarm
 * that broadcasts back to this receiver, and onReceive starts DownloadQueueService. Each schedule
 * first cancels any alarm pending on the same intent. onReceive only starts the service and sets
 * no new alarm.
 */
package co.uk.miraria.downloader.queue.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.uk.miraria.downloader.log.LogHelper;
import co.uk.miraria.downloader.queue.DownloadQueueService;

import java.util.Date;

public class DownloadQueueServiceReceiver extends BroadcastReceiver {

    private final static String TAG = "DownloadQueueServiceReceiver";

    private static final long ALARM_INTERVAL = 30000L;

    private static final String ACTION_ALARM = "co.uk.miraria.downloader.queue.receiver.DownloadQueueServiceReceiver.ACTION_ALARM";

    public static void schedule(Context context) {

        // Clears any alarm already pending on this intent before setting the new one.
        cancel(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingReceiverIntent = getAlarmPendingIntent(context);

        long alarmTime = getAlarmTime();

        if (LogHelper.isLoggable(Log.VERBOSE))
            Log.v(TAG, "scheduling next receiver run for : " + new Date(alarmTime).toString());

        // RTC counts wall-clock time and does not wake the device, so on a sleeping device the
        // alarm fires when the device next wakes.
        alarmManager.set(AlarmManager.RTC, alarmTime, pendingReceiverIntent);

    }

    public static void cancel(Context context) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pendingReceiverIntent = getAlarmPendingIntent(context);

        alarmManager.cancel(pendingReceiverIntent);

    }

    private static PendingIntent getAlarmPendingIntent(Context context) {

        Intent receiverIntent = new Intent(context, DownloadQueueServiceReceiver.class);

        receiverIntent.setAction(ACTION_ALARM);

        // Request code 0 and no flags mean equal intents yield the same PendingIntent, which is
        // how cancel finds the alarm that schedule set.
        return PendingIntent.getBroadcast(context, 0, receiverIntent, 0);
    }

    private static long getAlarmTime() {

        long nowTime = System.currentTimeMillis();

        long alarmTime = nowTime + ALARM_INTERVAL;

        // Rounds down to a 30-second boundary: now 1,000,012,345 gives 1,000,042,345, minus
        // remainder 22,345 is 1,000,020,000, so the alarm lands after now and at most 30 s ahead.
        alarmTime = alarmTime - (alarmTime % ALARM_INTERVAL);

        return alarmTime;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (LogHelper.isLoggable(Log.VERBOSE))
            Log.v(TAG, "intent received : " + intent);

        if (LogHelper.isLoggable(Log.VERBOSE))
            Log.v(TAG, "starting service ...");

        Intent startIntent = new Intent(context, DownloadQueueService.class);

        context.startService(startIntent);

    }

}
