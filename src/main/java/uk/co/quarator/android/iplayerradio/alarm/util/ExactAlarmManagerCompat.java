/*
 * Wraps the system AlarmManager so callers schedule one-shot alarms the same way on any API level.
 */
package uk.co.quarator.android.iplayerradio.alarm.util;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import uk.co.quarator.android.iplayerradio.util.Log;

public class ExactAlarmManagerCompat {
  
  private static final String TAG = ExactAlarmManagerCompat.class.getName();
  private final int mBuildVersion;
  private final AlarmManager mAlarmManager;
  
  public ExactAlarmManagerCompat(final Context context) {
    // The SDK level is read once, when the object is built.
    mBuildVersion = Build.VERSION.SDK_INT;
    mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
  }
  
  @TargetApi(19)
  public void set(final int type, final long triggerAtTime, final PendingIntent operation) {
    // From KitKat on, set() lets the system defer and batch alarms, so setExact is used to fire at
    // the requested time; before that, set() already fires at that time.
    if (mBuildVersion >= Build.VERSION_CODES.KITKAT) {
      Log.d(TAG, "kitkat: exact alarm");
      mAlarmManager.setExact(type, triggerAtTime, operation);
    } else {
      Log.d(TAG, "pre kitkat: set alarm");
      mAlarmManager.set(type, triggerAtTime, operation);
    }
  }

  public void cancel(final PendingIntent operation) {
    mAlarmManager.cancel(operation);
  }
}
