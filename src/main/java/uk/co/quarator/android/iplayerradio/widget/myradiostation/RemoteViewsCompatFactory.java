/*
 * Builds the RemoteViews for the station widget layout, keyed by widget id. On API levels below 17
 * one RemoteViews per widget is kept in a static map and handed back on every call until
 * deleteRemoteViews drops it; from 17 on each call gets a fresh object and nothing is cached.
 */
package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.os.Build;
import android.widget.RemoteViews;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.util.Log;

public class RemoteViewsCompatFactory {
	private static final String TAG = RemoteViewsCompatFactory.class.getName();
	
	/**
	 * Entries are held strongly, so accumulated actions survive garbage collection until
	 * deleteRemoteViews removes them.
	 */
	private static HashMap<Integer, RemoteViews> sRemoteViewsCache = new HashMap<Integer, RemoteViews>();
	
	public static RemoteViews getRemoteViews(final String packageName, final int widgetId) {	
		RemoteViews remoteViews = null;
		// Before 17 there is no partial update, so reusing one object per widget lets each full
		// update carry the actions set in earlier calls as well.
		if(Build.VERSION.SDK_INT < 17) {
			if(!sRemoteViewsCache.containsKey(widgetId)) {
				Log.d(TAG, "widget "+widgetId+": creating new RemoteViews");
				remoteViews = createRemoteViews(packageName);
				sRemoteViewsCache.put(widgetId, remoteViews);				
			}
			else {
				Log.d(TAG, "widget "+widgetId+": using existing RemoteViews");
				remoteViews = sRemoteViewsCache.get(widgetId);
			}
		} else {
			remoteViews = createRemoteViews(packageName);
		}
		return remoteViews;
	}	
	
	public static void deleteRemoteViews(final Integer widgetId) {
		// From 17 on nothing was cached, so there is nothing to remove.
		if(Build.VERSION.SDK_INT < 17) {
			Log.d(TAG, "widget "+widgetId+": deleting cached RemoteViews");
			sRemoteViewsCache.remove(widgetId);
		}
	}
	
	private static RemoteViews createRemoteViews(final String packageName) {
		return new RemoteViews(packageName, R.layout.my_radio_station_widget);
	}
}
