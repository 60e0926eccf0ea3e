/*
 * Raises the music stream volume in steps on a background thread until it reaches a fraction of
 * the stream maximum by a wall-clock end time. A fade starts either from onStartCommand, which
 * reads the target and end time from the intent extras, or from fadeTo on a bound instance; both
 * store them in fields that the task reads when it runs. Bound clients reach the instance through
 * LocalBinder and stop it with cancel, which flags the task. Both cancel and the finished task
 * call stopSelf.
 */
package uk.co.quarator.android.iplayerradio.alarmClock.volume;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import uk.co.quarator.android.iplayerradio.util.Log;

public class FadeVolumeService extends Service {


    public int mCurrentVolume;
    private float mToVolume;
    private long mEndTimeRTC;

    private FadeUpVolumeTask mFadeUpVolumeTask;
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public FadeVolumeService getService() {
            // Return this instance of LocalService so clients can call public methods
            return FadeVolumeService.this;
        }
    }

    public void cancel() {
        if (mFadeUpVolumeTask != null)
            mFadeUpVolumeTask.cancel();

        stopSelf();
    }

    /**
     * @param toVolume  0 to 1 of total volume
     * @param duration
     */
    public void fadeTo(float toVolume, long duration) {
        mToVolume = toVolume;
        // The end time is in absolute milliseconds, so the task works out its step count from the
        // time left when it starts, not from duration.
        mEndTimeRTC = System.currentTimeMillis() + duration;

        mFadeUpVolumeTask = new FadeUpVolumeTask();
        mFadeUpVolumeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, null, null);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        Bundle extras = intent.getExtras();
        mToVolume = extras.getFloat("to_volume");
        mEndTimeRTC = extras.getLong("end_time_rtc");

        mFadeUpVolumeTask = new FadeUpVolumeTask();
        mFadeUpVolumeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, null, null);

        // Don't restart the service if it is killed before the fade finishes.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private class FadeUpVolumeTask extends AsyncTask<Void, Void, Void> {
        /**
         * Checked only at the top of each loop pass, so a cancel that arrives during a sleep takes
         * effect after that sleep.
         */
        private boolean mIsCancelled = false;

        public void cancel() {
            mIsCancelled = true;
        }

        @Override
        protected Void doInBackground(Void... params) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            final int toVolume = (int) (mToVolume * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            final long updateInterval = 1000;
            // Example: target 0.5 on a stream with maximum 15 gives toVolume 7, and 10 s left
            // gives 10 steps of 0.7, so the set values climb 0, 1, 2, 2, 3 and so on until 7 is
            // reached after about 10 passes. With under 1 s left, or an end time already past,
            // Math.max forces a single step straight to toVolume. A toVolume of 0 skips the loop
            // entirely.
            final long numUpdateSteps = (mEndTimeRTC - System.currentTimeMillis()) / updateInterval;
            final float updateStep = toVolume / (float) Math.max(1L, numUpdateSteps);

            float volume = 0;

            while (volume < toVolume && !mIsCancelled) {
                volume = Math.min(toVolume, volume + updateStep);

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);

                try {
                    Thread.sleep(updateInterval);
                } catch (InterruptedException e) {
                }
            }

            stopSelf();

            return null;
        }
    }
}
