package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * @brief Class to handle partial updating of app widgets in a backwards compatible way
 * This class uses partiallyUpdateAppWidget for API version 17 and later
 * For earlier versions we call updateAppWidget.
 */
public class AppWidgetManagerCompat {
	
	private static final String TAG = AppWidgetManagerCompat.class.getName();
	
	/**
	 * Every call is forwarded to this manager; it is never null-checked, so the constructor
	 * argument must not be null.
	 */
	private AppWidgetManager mAppWidgetManager;
	
	public AppWidgetManagerCompat(AppWidgetManager appWidgetManager) {
		mAppWidgetManager = appWidgetManager;
	}
	
	/**
	 * @brief backwards compatible partial app widget update
	 * @param appWidgetId - ID of app widget to update
	 * @param views - host process stores a partiallyRemoteViews for each App Widget
     *   (A RemoteViews that is only a subset of the full widget layout. A RemoteViews(String, int) with
     *   only the fields from the app's base layout that should change.)
     *   when we apply the changes for each widget
	 */
	@SuppressWarnings("deprecation") // need to suppress depreciation warning from call to updateAppWidget
	public void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
		int sdkInt = Build.VERSION.SDK_INT;
		// JELLY_BEAN_MR1 is API 17; below it partiallyUpdateAppWidget does not exist, so the whole
		// RemoteViews replaces the widget's layout. Callers on older devices must therefore pass a
		// complete view set, which RemoteViewsCompatFactory provides by reusing one cached
		// RemoteViews per widget.
		if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mAppWidgetManager.updateAppWidget(appWidgetId, views);
		} else {
			// From API 17 the host merges these actions into the views it already holds, so views
			// may carry only the changed fields.
			mAppWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
		}
	}
		
	/*
	 * updateAppWidget - passes through to AppWidgetManager.updateAppWidget
	 * this is so that we use this compatibility class consistently for all 
	 * app widget update requests
	 */
	public void updateAppWidget(int[] appWidgetIds, RemoteViews views) {
		mAppWidgetManager.updateAppWidget(appWidgetIds, views);
	}
	
	/*
	 * updateAppWidget - passes through to AppWidgetManager.updateAppWidget
	 * this is so that we use this compatibility class consistently for all 
	 * app widget update requests
	 */
	public void updateAppWidget(int appWidgetId, RemoteViews views) {
		mAppWidgetManager.updateAppWidget(appWidgetId, views);
	}
	
	/**
	 * Pass-through so callers enumerate widgets through the same wrapper they update with.
	 */
	public int[] getAppWidgetIds(ComponentName componentName) {
		return mAppWidgetManager.getAppWidgetIds(componentName);
	}

}
