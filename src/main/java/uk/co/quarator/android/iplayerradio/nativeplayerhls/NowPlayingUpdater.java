/*
 * Polls a now-playing feed for one station outlet on a repeating timer and reports each result in
 * two ways: as a broadcast to the station widget provider and as callbacks to registered
 * listeners. startNowPlayingUpdating stores the station ids, notifies listeners and posts the
 * shared runnable, which queues a GetNowPlayingTask. Whether that task loads or fails, it reposts
 * the runnable after mRequestDuration seconds while mActive is true. stopNowPlayingUpdating clears
 * mActive, cancels any pending post and nulls the ids. Listener track updates are sent only when
 * the loaded track differs from the stored one, and may be followed by a thumbnail fetch.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collection;

import uk.co.quarator.android.iplayerradio.ModelProviderActivityHelper;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetNowPlayingTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetTrackThumbnailImageTaskHelperBase;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.Track;
import uk.co.quarator.android.iplayerradio.model.nowplaying.NowPlaying;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.widget.myradiostation.MyRadioStationWidgetProvider;

public class NowPlayingUpdater 
{
	 private static final String TAG = NowPlayingUpdater.class.getName();
	
	 /**
	  * Measured in seconds, and multiplied by 1000 when the next poll is posted; each start resets
	  * the delay to this value.
	  */
	 private static final int DEFAULT_REQUEST_DURATION = 60;

	 String mStationId;
	 String mStationOutletId;
	 /**
	  * A Handler built with no looper uses the constructing thread's looper, so every poll is
	  * posted to that thread.
	  */
	 private Handler mHandler = new Handler();
	 Runnable mRunnable;
	 private ModelProviderActivityHelper mModelProviderActivityHelper;
	 int mRequestDuration = DEFAULT_REQUEST_DURATION;
	 boolean mActive = false;
	 Context mContext;

    /**
     * When true, a changed track also starts a thumbnail download. The flag is read again when the
     * bitmap arrives.
     */
    boolean mUpdateTrackBitmaps = false;

    /**
     * Holds the last track passed to listeners, which isSameAsCurrent compares against. Start and
     * stop reset it to null, so the first load after a start always notifies listeners.
     */
    Track mCurrentTrack = null;

    Collection<NowPlayingUpdateListener> mListeners;
    private BackgroundTaskQueue mBackgroundTaskQueue;

    public NowPlayingUpdater(Context context)
	 {
	 	Log.d(TAG, "NowPlayingBroadcaster(context)");
	 	mContext = context;
        mBackgroundTaskQueue = new BackgroundTaskQueue();
        mListeners = new ArrayList<NowPlayingUpdateListener>();
        mRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d(TAG, "run");
                // The outlet id is read when the runnable runs, not when it is created, so after a
                // restart the next task uses the new outlet.
                GetNowPlayingTask task = new GetNowPlayingTask(mStationOutletId);
                mBackgroundTaskQueue.addTask(task);
            	 	 
            }
		 };
	 	 
	 }
	 
	public void startNowPlayingUpdating(String stationId, String stationOutletId, boolean updateTrackBitmaps)
	{
		Log.d(TAG, "startNowPlayingUpdating: " + stationId + "', " + stationOutletId);
		mStationId = stationId;
		mStationOutletId = stationOutletId;
		mActive = true;
        mUpdateTrackBitmaps = updateTrackBitmaps;

        for (NowPlayingUpdateListener listener : mListeners)
        {
            listener.onNowPlayingUpdatingStarted();
        }
        mCurrentTrack = null;
		mRequestDuration = DEFAULT_REQUEST_DURATION;
		
		 if (mModelProviderActivityHelper == null )
		 {
			 mModelProviderActivityHelper = new ModelProviderActivityHelper(mContext, mBackgroundTaskQueue);
		 }
		// Removing before posting leaves only one scheduled run when a start happens while a
		// delayed poll is pending, so two polling chains cannot form.
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);       
	}
	 
	public void stopNowPlayingUpdating()
	{
		Log.d(TAG, "stopNowPlayingUpdating");

        // Must run before mStationId is cleared at the end, so the stopped broadcast still carries
        // the station id.
        sendNowPlayingTrackBroadcast(mStationId, null, true);

        mActive = false;

        for (NowPlayingUpdateListener listener : mListeners)
        {
            listener.onNowPlayingUpdatingEnded();
        }

        mCurrentTrack = null;
		if ( mModelProviderActivityHelper != null )
		{
			mModelProviderActivityHelper.stopTasks();
			mModelProviderActivityHelper = null;
		}
		mHandler.removeCallbacks(mRunnable);
		
		mStationId=null;
		mStationOutletId=null;
	}


    public boolean addListener(NowPlayingUpdateListener listener)
    {
        return mListeners.add(listener);
    }

    public boolean removeListener(NowPlayingUpdateListener listener)
    {
        return mListeners.remove(listener);
    }

    public void clearListeners()
    {
        mListeners.clear();
    }

    /**
     * A null track on either side counts as different. For example, if the current track is null
     * and the load returns null, this gives false and listeners are notified again.
     */
    private boolean isSameAsCurrent(NowPlaying nowPlaying)
    {
        Track nowPlayingTrack = nowPlaying != null ? nowPlaying.getTrack() : null;

        return mCurrentTrack != null && nowPlayingTrack != null && mCurrentTrack.roughlyEquals(nowPlayingTrack)
                && (mCurrentTrack.isPlaying() == nowPlayingTrack.isPlaying());
    }

    /**
     * Re-sends the last known track without a new request. Nothing is sent before the first load
     * or after a stop.
     */
    public void sendCurrentTrack()
    {
        if (mCurrentTrack != null && mStationId != null)
        {
            sendNowPlayingTrackBroadcast(mStationId, mCurrentTrack, false);
        }
    }

    private void sendNowPlayingTrackBroadcast(String stationId, Track track, boolean trackStopped)
    {
        Log.d(TAG, stationId + ", " + track);

        Intent nowPlayingTrackIntent = new Intent();
        nowPlayingTrackIntent.setAction("uk.co.quarator.android.iplayerradio.widget.myradiostation.action.TRACK_PLAYING");
        nowPlayingTrackIntent.setClass(mContext.getApplicationContext(), MyRadioStationWidgetProvider.class);
        nowPlayingTrackIntent.putExtra("stationId", stationId);
        if (track != null)
        {
            nowPlayingTrackIntent.putExtra("track_title", track.getTitle());
            nowPlayingTrackIntent.putExtra("track_artist", track.getArtist());
        }

        // Only stopNowPlayingUpdating passes true.
        nowPlayingTrackIntent.putExtra("now_playing_track_stopped", trackStopped);

        mContext.sendBroadcast(nowPlayingTrackIntent);
    }

    private class GetTrackThumbnailImageTaskHelper extends GetTrackThumbnailImageTaskHelperBase
	 {
			public GetTrackThumbnailImageTaskHelper(Context context, String mRecordId )
			{
				super(context, mRecordId);
			}
	 }
	
	 public class GetNowPlayingTask extends GetNowPlayingTaskBase
	 {
	 	/**
	 	 * A copy captured at construction, so isValid can compare it with the outer updater's
	 	 * current outlet id.
	 	 */
	 	private String mStationOutletId;
	
        public GetNowPlayingTask(String serviceId)
		{
			super(serviceId);
			mStationOutletId = serviceId;
		}
		
		@Override
		protected void onNowPlayingLoaded(NowPlaying nowPlaying)
		{
			// The broadcast goes out on every poll, even when the track has not changed; only
			// listener updates are deduplicated. The next poll delay comes from the feed.
			if (nowPlaying != null)
			{
				sendNowPlayingTrackBroadcast(mStationId, nowPlaying.getTrack(), false);
				mRequestDuration = nowPlaying.getRequestMinDuration();
			}
			else
			{
                sendNowPlayingTrackBroadcast(mStationId, null, false);
			}

            if (!isSameAsCurrent(nowPlaying))
            {
                mCurrentTrack = nowPlaying != null ? nowPlaying.getTrack() : null;

                for (NowPlayingUpdateListener listener : mListeners)
                {
                    listener.onNowPlayingUpdatingUpdated(mCurrentTrack);
                }

                // update the bitmap if requested and if tracks are known
                if (mUpdateTrackBitmaps && nowPlaying != null && nowPlaying.getTrack() != null && nowPlaying.getTrack().getRecordId() != null && !nowPlaying.getTrack().getRecordId().isEmpty())
                {
                    GetTrackThumbnailImageTaskHelper task = new GetTrackThumbnailImageTaskHelper(mContext, nowPlaying.getTrack().getRecordId());
                    task.setOnBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>()
                    {
                        @Override
                        public void onModelLoaded(final Bitmap bitmap)
                        {
                            // The bitmap arrives asynchronously. It is dropped if updating stopped
                            // in the meantime, or if a restart turned bitmaps off.
                            if (mActive && mUpdateTrackBitmaps)
                            {
                                for (NowPlayingUpdateListener listener : mListeners)
                                {
                                    listener.onNowPlayingBitmapUpdated(bitmap);
                                }

                            }
                        }
                    });

                    task.setHandler(mBackgroundTaskQueue);
                    task.start();
                }
                else
                {
                    // A null bitmap lets listeners clear earlier artwork when there is no record
                    // id or when bitmaps are disabled.
                    for (NowPlayingUpdateListener listener : mListeners)
                    {
                        listener.onNowPlayingBitmapUpdated(null);
                    }
                }
            }

        if (mActive)
        {
            // Kick off the next request
            mHandler.removeCallbacks(mRunnable);
            // For example, a feed minimum of 30 gives 30000 ms, and the default of 60 gives 60000
            // ms.
            mHandler.postDelayed(mRunnable, mRequestDuration * 1000);
        }
		}


    @Override
		protected  boolean isValid()
		{
				// Returns false once the updater has stopped (the outer id is null) or has
				// restarted for another outlet, which marks this task's result as stale.
				return (mStationOutletId != null && mStationOutletId.equals( NowPlayingUpdater.this.mStationOutletId));
			
		}
		
		// Reschedule the next update after a failure
		@Override
		public void onFail(ModelProviderException mpe) {
            // A failure broadcasts an empty track and keeps polling with the last known delay, so
            // one bad request does not end updating.
            sendNowPlayingTrackBroadcast(mStationId, null, false);

            if (mActive)
            {
                // Kick off the next request
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, mRequestDuration * 1000);
            }
        }
			
    }

    /**
     * Callbacks run in the order they were added, because the list is an ArrayList.
     */
    public interface NowPlayingUpdateListener
    {
        void onNowPlayingUpdatingStarted();
        void onNowPlayingUpdatingEnded();
        void onNowPlayingUpdatingUpdated(Track currentTrack);
        void onNowPlayingBitmapUpdated(Bitmap bitmap);
    }
}
