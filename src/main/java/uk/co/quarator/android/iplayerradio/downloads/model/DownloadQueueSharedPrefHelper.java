/*
 * Stores the wifi-only and downloads-enabled preferences in a SharedPreferences file opened with
 * MODE_MULTI_PROCESS, so the download queue controller and the settings code read the same values.
 * Both preferences default to true when unset, and a change to wifi-only is also recorded as a
 * user action through StatsManager.
 */
package uk.co.quarator.android.iplayerradio.downloads.model;

import android.content.Context;
import android.content.SharedPreferences;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class DownloadQueueSharedPrefHelper {

	private static final String WIFI_ONLY_KEY = "wifiOnlyKey";
	private static final String DOWNLOADS_ENABLED_KEY = "downloadsEnabledKey";
	private static final String SHARED_PREFERENCE_NAME = "sharedPreferenceName";
	StatsManager mStatsManager;
	
	Context mContext;
	
	public DownloadQueueSharedPrefHelper(Context context){
		mContext = context;
		mStatsManager = StatsManager.getInstance(context);
	}
	
    public void setWifiOnly(boolean wifiOnly){
    	SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_MULTI_PROCESS);
    	// Tracks and writes only when the key is missing or the value differs, so the first call
    	// always records a stat and setting the same value again records nothing.
    	if (!prefs.contains(WIFI_ONLY_KEY) || prefs.getBoolean(WIFI_ONLY_KEY, false) != wifiOnly){
    		mStatsManager.trackUserAction(mContext.getString(R.string.radio_settings_page), mContext.getString(R.string.action_click), mContext.getString(R.string.click_toggle_downloads, mContext.getString(wifiOnly ? R.string.toggle_downloads_wifi : R.string.toggle_downloads_mobile)));
    		// commit writes synchronously, so a getWifiOnly call made right after this sees the
    		// new value.
    		prefs.edit().putBoolean(WIFI_ONLY_KEY, wifiOnly).commit();
    	}
    }
    
	public boolean getWifiOnly(){
    	SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_MULTI_PROCESS);
    	// Defaults to true, so downloads wait for wifi until the user chooses otherwise.
    	return prefs.getBoolean(WIFI_ONLY_KEY, true);
	}
	
	public boolean getDownloadsEnabled(){
    	SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_MULTI_PROCESS);
    	return prefs.getBoolean(DOWNLOADS_ENABLED_KEY, true);		
	}
	
	public void setDownloadsEnabled(boolean downloadsEnabled){
    	SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREFERENCE_NAME,Context.MODE_MULTI_PROCESS);
    	// Unlike setWifiOnly, this writes on every call and records no stat.
    	prefs.edit().putBoolean(DOWNLOADS_ENABLED_KEY, downloadsEnabled).commit();				
	}
}
