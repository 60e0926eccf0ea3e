/*
 * Keeps the refresh time as a long under one key in a private SharedPreferences file; reads give 0
 * when nothing is stored. Writes use apply(), which updates memory at once and disk in the
 * background.
 */
package uk.co.quarator.auth;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPrefsRefreshTimeStorage implements RefreshTimeStorage {
    private final SharedPreferences prefs;

    public SharedPrefsRefreshTimeStorage(Context context) {
        this(context, "AuthToolkitRefreshTime_DONT_CHANGE_ME");
    }

    SharedPrefsRefreshTimeStorage(Context ctx, String prefsName) {
        prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    @Override
    public long getRefreshTime() {
        return prefs.getLong("REFRESH_TIME", 0);
    }

    @Override
    public void setRefreshTime(long time) {
        prefs.edit().putLong("REFRESH_TIME", time).apply();
    }
}
