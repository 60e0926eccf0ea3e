/*
 * Sends periodic and event-driven iStats playback reports for one AV session through the beacon
 * wrapper. start() posts a repeating runnable that reports "playing" every ten seconds for the
 * first six runs and every sixty seconds after that; stop() removes the pending run. Each report
 * combines the PositionProvider's position, in whole seconds, with an accumulated playlist time
 * and the current duration. The one-off track methods read the same shared state whenever the
 * player calls them.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.content.Context;
import android.os.Handler;

import bbc.beacon.android.IStatsAvSession;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.stats.BBCBeaconWrapper;
import uk.co.quarator.android.iplayerradio.util.Log;

public final class IstatsUpdater {

    private PositionProvider mPositionProvider;
    private Context mContext;
    private int mDurationSeconds;
    private int mRunNumber = 0;
    private long mPlaylistTimeMillis = 0;
    /**
     * Bound to the looper of the thread that constructs this object, so the runnable and the state
     * it updates run on that thread.
     */
    private Handler mHandler = new Handler();
    private BBCBeaconWrapper mBeacon;
    private IStatsAvSession mIstatsAvSession;

    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            long sleepTimer = SIXTY_SECONDS;

            // Run numbers 0 to 5 get ten-second delays, so reports go out at 0, 10, 20, 30, 40 and
            // 50 seconds, then at 60, 120, 180 seconds and so on.
            if (mRunNumber++ < 6) {
                sleepTimer = TEN_SECONDS;
            }
            trackPlaying();
            mHandler.postDelayed(mUpdateRunnable, sleepTimer);
            // Playlist time grows by the delay just scheduled, so each report carries the sum of
            // the earlier delays rather than a measured clock.
            mPlaylistTimeMillis += sleepTimer;
        }
    };

    private static final String TAG = IstatsUpdater.class.getName();
    private static final long SIXTY_SECONDS = 1000 * 60;
    private static final long TEN_SECONDS = 1000 * 10;

    public interface PositionProvider {
        public int getCurrentPosition();
    }

    public IstatsUpdater(Context context, IStatsAvSession istatsAvSession, PositionProvider positionProvider, int durationSeconds, BBCBeaconWrapper beaconWrapper) {
        mContext = context;
        mPositionProvider = positionProvider;
        mDurationSeconds = durationSeconds;
        mIstatsAvSession = istatsAvSession;
        mBeacon = beaconWrapper;
    }

    /**
     * Updates the duration reported with subsequent stats events.
     */
    public void updateDuration(int durationSeconds) {
        mDurationSeconds = durationSeconds;
    }

    public void start() {
        // Only the run count is reset. Accumulated playlist time is kept, so after stop() and
        // start() reporting goes back to ten-second steps while playlist time carries on from
        // where it stopped.
        mRunNumber = 0;
        mHandler.post(mUpdateRunnable);
    }

    public void stop() {
        mHandler.removeCallbacks(mUpdateRunnable);
    }

    private int getCurrentPositionSeconds() {
        // The provider's value is treated as milliseconds, and integer division truncates, so
        // 12999 becomes 12.
        return mPositionProvider.getCurrentPosition() / 1000;
    }

    private int getPlaylistTimeSeconds() {
        return (int) (mPlaylistTimeMillis / 1000);
    }

    private void trackPlaying() {
        Log.d(TAG, "trackPlaying");
        int playbackRelativePositionSeconds = getCurrentPositionSeconds();
        int playlistTimeSeconds = getPlaylistTimeSeconds();
        mBeacon.trackPlaying(mIstatsAvSession, false, playlistTimeSeconds, playlistTimeSeconds, playbackRelativePositionSeconds, mDurationSeconds);
    }

    public void trackClose() {
        Log.d(TAG, "trackClose");
        int playbackRelativePositionSeconds = getCurrentPositionSeconds();
        int playlistTimeSeconds = getPlaylistTimeSeconds();
        mBeacon.trackClose(mIstatsAvSession, false, playlistTimeSeconds, playlistTimeSeconds, playbackRelativePositionSeconds, mDurationSeconds);
    }

    public void trackPause() {
        Log.d(TAG, "trackPause");
        int currentPosition = getCurrentPositionSeconds();
        int playlistTimeSeconds = getPlaylistTimeSeconds();
        mBeacon.trackPause(mIstatsAvSession, playlistTimeSeconds, playlistTimeSeconds, currentPosition);
    }

    public void trackResume() {
        Log.d(TAG, "trackResume");
        int currentPosition = getCurrentPositionSeconds();
        int playlistTimeSeconds = getPlaylistTimeSeconds();
        mBeacon.trackResume(mIstatsAvSession, playlistTimeSeconds, playlistTimeSeconds, currentPosition);
    }

    public void trackEnd() {
        Log.d(TAG, "trackEnd");
        int playlistTimeSeconds = getPlaylistTimeSeconds();
        mBeacon.trackEnd(mIstatsAvSession, false, playlistTimeSeconds, playlistTimeSeconds, mDurationSeconds);
    }

    /**
     * Positions are passed on as given, without the milliseconds-to-seconds conversion the other
     * methods apply.
     */
    public void trackScrub(int posBefore, int posAfter) {
        Log.d(TAG, "trackScrub");
        mBeacon.trackScrub(mIstatsAvSession, posBefore, posAfter);
    }

    public void trackPlayInitiated() {
        Log.d(TAG, "trackPlayInitiated");
        mBeacon.trackPlayInitiated(mIstatsAvSession);
    }

    public void trackOpenConnection() {
        Log.d(TAG, "trackOpenConnection");
        mBeacon.trackOpenConnection(mIstatsAvSession);
    }

    public void trackError() {
        Log.d(TAG, "trackError");
        // The error description is the localized unrecoverable-error string from the app's
        // resources.
        mBeacon.trackError(mIstatsAvSession, mContext.getString(R.string.unrecoverable_error));
    }
}
