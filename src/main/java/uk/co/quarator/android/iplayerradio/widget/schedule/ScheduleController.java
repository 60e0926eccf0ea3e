/*
 * Works out from a station's stored daily schedule which programme is on now and which is next,
 * and keeps the home-screen widget in step with programme changes. Schedules are read from and
 * written to ScheduleStore. getDailySchedule asks ScheduleService to fetch a fresh schedule.
 * setAlarmForNextProgrammeBoundary schedules an UPDATE_NOW_NEXT broadcast to
 * MyRadioStationWidgetProvider for when the current programme ends. The two send methods fire
 * widget broadcasts at once.
 */
package uk.co.quarator.android.iplayerradio.widget.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.alarm.util.ExactAlarmManagerCompat;
import uk.co.quarator.android.iplayerradio.model.schedule.Schedule.ScheduleEntry;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.widget.myradiostation.MyRadioStationWidgetProvider;

public class ScheduleController {

    private static final String TAG = ScheduleController.class.getName();
    
    Context mContext;
    ScheduleStore mScheduleStore;

    /**
     * Upper bound, 30 000 ms, for the random delay added after a programme boundary.
     */
    private static final long MAX_NEXT_PROGRAMME_BOUNDARY_OFFSET = 1000 * 30;
    
    public ScheduleController(Context context) {
        mContext = context;
        mScheduleStore = new ScheduleStore(mContext);
    }
    
    /**
     * Returns the end time of the entry now on air, or null. Start and end are compared strictly,
     * so at the exact start or end instant no entry matches.
     */
    private Date calculateNextProgrammeBoundary(String stationId) {
        
        Log.d(TAG, "calculateNextProgrammeBoundary: " +  stationId);
        
        List<ScheduleEntry> currentDailySchedule = mScheduleStore.getSchedule(stationId);
        Date now = Calendar.getInstance().getTime();

        if (currentDailySchedule != null) {
            
            // Find current programme
            for (int i = 0; i < currentDailySchedule.size(); i++) {
                ScheduleEntry entry = currentDailySchedule.get(i);
                if (now.after(entry.getStart()) && now.before(entry.getEnd())) {
                    return entry.getEnd(); // current program end is next programme boundary
                }
            }
        }
        return null; // no stored schedule or no programme currently on air
    }

    /**
     * Set an alarm to update the widget view when we know we have passed programme boundary.
     */
    public void setAlarmForNextProgrammeBoundary(String stationId) {
        
        Log.d(TAG, "setAlarmForNextProgrammeBoundary: " + stationId);
        
        ExactAlarmManagerCompat alarmManager = new ExactAlarmManagerCompat(mContext);
        
        Date nextProgrammeBoundaryDate = calculateNextProgrammeBoundary(stationId);

        // With no current programme no alarm is set, and any earlier alarm for this station is
        // left as it was.
        if (nextProgrammeBoundaryDate != null) {

            Intent intent = new Intent();
            intent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.UPDATE_NOW_NEXT");
            intent.setClass(mContext.getApplicationContext(), MyRadioStationWidgetProvider.class);
            // The data URI makes the intent, and so the PendingIntent, distinct per station. Each
            // station therefore keeps its own alarm, and cancel clears only this station's alarm.
            intent.setData(Uri.parse(stationId));
            intent.putExtra("stationId", stationId);
            
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

            // Cancel any existing alarms
            alarmManager.cancel(pendingIntent);
            
            // Set the new alarm - add a random number of milliseconds up to MAX_NEXT_PROGRAMME_BOUNDARY_OFFSET.
            long offset = (long) (Math.random() * MAX_NEXT_PROGRAMME_BOUNDARY_OFFSET);
            Log.d(TAG, "OFFSET: " + offset);
            // Example: a programme ending at 10:00:00 with Math.random() returning 0.5 gives an
            // offset of 15 000 ms and an alarm at 10:00:15. RTC wall-clock time does not wake a
            // sleeping device; the alarm is delivered when the device next wakes.
            alarmManager.set(AlarmManager.RTC, nextProgrammeBoundaryDate.getTime() + offset, pendingIntent);
        }
    }

    /**
     * Only starts ScheduleService. That service stores the result and sends the update broadcast
     * later, so nothing is returned here.
     */
    public void getDailySchedule(String stationId) {
        Log.d(TAG, "getDailySchedule: " + stationId);
        Intent serviceIntent = new Intent(mContext, ScheduleService.class);
        serviceIntent.setAction(ScheduleService.ACTION_GET_STATION_SCHEDULE);
        serviceIntent.putExtra("stationId", stationId);
        mContext.startService(serviceIntent);
    }

    /**
     * Always returns a two-element array: index 0 holds the entry on air and index 1 the list
     * element after it, so the stored list order decides what counts as next. Both are null when
     * nothing is stored or nothing is on air. Index 1 alone is null when the current entry is the
     * last in the list.
     */
    public ScheduleEntry[] getNowNextEpisodes(String stationId) {
        
        Log.d(TAG, "getNowNextEpisodes: " +  stationId);
        
        List<ScheduleEntry> currentDailySchedule = mScheduleStore.getSchedule(stationId);
        Date now = Calendar.getInstance().getTime();
        ScheduleEntry[] nowNext = new ScheduleEntry[2];

        if (currentDailySchedule != null) {
            
            // Find current programme
            for (int i = 0; i < currentDailySchedule.size(); i++) {
                ScheduleEntry entry = currentDailySchedule.get(i);
                if (now.after(entry.getStart()) && now.before(entry.getEnd())) {
                    nowNext[0] = entry;  
                    if (i + 1 < currentDailySchedule.size()) {
                        ScheduleEntry next = currentDailySchedule.get(i + 1);
                        nowNext[1] = next;  
                    }
                    break;
                }
            }
        }
        return nowNext;
    }

    public void storeSchedule(String stationId, List<ScheduleEntry> scheduleEntryList) {
        mScheduleStore.storeSchedule(stationId, scheduleEntryList);
    }
    
    /**
     * Asks the widget provider to redraw its now/next view for this station right away, without
     * waiting for the alarm.
     */
    public void sendUpdateStationBroadcast(String stationId) {
        Intent intent = new Intent();
        intent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.UPDATE_NOW_NEXT");
        intent.setClass(mContext.getApplicationContext(), MyRadioStationWidgetProvider.class);
        intent.putExtra("stationId", stationId);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Asks the widget provider to show its refresh overlay for this station.
     */
    public void sendRequireRefreshBroadcast(String stationId) {
        Intent intent = new Intent();
        intent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.SHOW_REFRESH_OVERLAY");
        intent.setClass(mContext.getApplicationContext(), MyRadioStationWidgetProvider.class);
        intent.putExtra("stationId", stationId);
        mContext.sendBroadcast(intent);
    }

}
