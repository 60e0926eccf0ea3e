/*
 * Runs runnables after a delay measured on the elapsed-realtime clock, using exact AlarmManager
 * alarms instead of a Handler timer. post stores the runnable under a string id and schedules a
 * broadcast carrying that id. The receiver registered in the constructor looks the id up, posts
 * the runnable to the Handler and forgets it. cancel cancels the alarm and drops every id mapped
 * to an equal runnable.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.alarm.AlarmManagerWrapper;

public final class ElapsedRealTimeHandler implements Scheduler {
	private static final String TAG = "k";
	private final String extraKey = "elapsed_real_time_handler_runnableId_";
	/**
	 * Static, so ids stay distinct across every instance in the process.
	 */
	private static int nextId;
	
	private final Context context;
	private final AlarmManagerWrapper alarms;
	/**
	 * Created on the constructing thread, so that thread's Looper runs the fired runnables.
	 */
	private final Handler handler = new Handler();
	private final Map<String, Runnable> pendingRunnables;
	
	public ElapsedRealTimeHandler(Context context) {
		this.context = context;
		this.alarms = new AlarmManagerWrapper(context);
		this.pendingRunnables = new HashMap<String, Runnable>();
		this.context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String runnableId = intent.getStringExtra(extraKey);
				// An id that was already cancelled or run is absent, so a late broadcast does
				// nothing.
				if (pendingRunnables.containsKey(runnableId)) {
					Runnable runnable = pendingRunnables.get(runnableId);
					handler.post(runnable);
					pendingRunnables.remove(runnableId);
				}
			}
		}, IntentFilter.create("uk.co.quarator.android.iplayerradio.action.ELAPSED_REAL_TIME_HANDLER_RUN_RUNNABLE", "text/plain"));
	}

	@Override
	public void post(Runnable runnable, long delay) {
		String runnableId = idFor(runnable);
		Intent intent = createIntent(runnableId);
		// The request code is always 0, so only the per-id data URI keeps each id's PendingIntent
		// distinct; reposting a pending runnable reuses its id, so FLAG_CANCEL_CURRENT replaces
		// the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
		
		pendingRunnables.put(runnableId, runnable);
		alarms.scheduleExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}

	private String idFor(Runnable runnable) {
		List<String> ids = idsFor(runnable);
		if (ids.isEmpty()) {
			nextId++;
			return extraKey + nextId;
		} else {
			return ids.get(0);	
		}
	}	
	
	@Override
	public void cancel(Runnable runnable) {
		for (String id : idsFor(runnable)) {
			cancelAlarm(id);
		}
	}

	private List<String> idsFor(Runnable runnable) {
		List<String> ids = new ArrayList<String>();
		for (Map.Entry<String, Runnable> entry : pendingRunnables.entrySet()) {
			Runnable entryRunnable = entry.getValue();
			if (entryRunnable.equals(runnable)) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}
	
	private void cancelAlarm(String id) {
		Intent intent = createIntent(id);
		// FLAG_NO_CREATE only looks up an existing PendingIntent; null means no alarm is pending,
		// and the id is removed from the map either way.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_NO_CREATE);
		
		if (pendingIntent != null)
			alarms.cancel(pendingIntent);
		pendingRunnables.remove(id);
	}
	
	private Intent createIntent(String runnableId) {
		Intent intent = new Intent();
		intent.setAction("uk.co.quarator.android.iplayerradio.action.ELAPSED_REAL_TIME_HANDLER_RUN_RUNNABLE");
		intent.setDataAndType(Uri.parse(runnableId), "text/plain");
		intent.putExtra(extraKey, runnableId);
		return intent;
	}
}
