/*
 * Persists each station's schedule as a Gson JSON list of ScheduleEntry in a private
 * SharedPreferences file, keyed by station id. A version number kept in the same file lets the
 * constructor discard every stored schedule when the stored format version differs from the
 * current one.
 */
package uk.co.quarator.android.iplayerradio.widget.schedule;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.schedule.Schedule.ScheduleEntry;

public class ScheduleStore {
    
    private static final String SHARED_PREFERENCE_NAME = "schedule_store";
    private static final int VERSION = 2;
    private static final String VERSION_KEY = "version"; 
    private static final String TAG = ScheduleStore.class.getSimpleName(); 
    
    SharedPreferences mPref;

    public ScheduleStore(Context context) {
        mPref = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        checkVersion();
    }

    private void checkVersion() {
        // A file without a version key counts as version 1. A fresh or older file is therefore
        // wiped and stamped with version 2.
        int storedVersion = mPref.getInt(VERSION_KEY, 1);
        if (storedVersion != VERSION) {
            SharedPreferences.Editor e = mPref.edit();
            e.clear();
            e.putInt(VERSION_KEY, VERSION);
            e.commit();
        }
    }
    
    /**
     * Also removes the version key. The next ScheduleStore built on this file then clears it again
     * and rewrites the version.
     */
    public void clear() {
        mPref.edit().clear().commit();
    }
    
    public void storeSchedule(String stationId, List<ScheduleEntry> scheduleEntryList) {
        Gson gson = new Gson();
        String scheduleString = gson.toJson(scheduleEntryList);
        mPref.edit().putString(stationId, scheduleString).commit();
    }

    public List<ScheduleEntry> getSchedule(String stationId) {
        String schedule = mPref.getString(stationId, null);
        Type scheduleEntryType = new TypeToken<List<ScheduleEntry>>(){}.getType();
        // With nothing stored the string is null and Gson returns null, which the controller
        // treats as no schedule.
        return new Gson().fromJson(schedule, scheduleEntryType);
    }
    
}
