/*
 * Base for list adapters that show episodes; subclasses supply the rows and the item count. It
 * keeps the activity, two background task queues and a map from each row view to the episode that
 * row shows. EpisodeImageLoader builds a thumbnail task for one episode and one row. Once load is
 * called, the task runs on the second queue. Its result is applied only while the map still links
 * that row to the same episode and marks the row's image as unset.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.Date;
import java.util.HashMap;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.util.Dates;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

public abstract class EpisodesListAdapter extends BaseAdapter {

	public static final String TAG = EpisodesListAdapter.class.getName();
	
	
	/** Tracks which episode a row view currently shows and whether its image has been set. */
	public static class ViewMetaData {
		/**
		 * Id of the episode this row shows. The image loader compares it with its own episode so
		 * that results for a recycled row are dropped.
		 */
		public String mEpisodeId;
		/**
		 * Set to true by the image loader after it applies a bitmap. This also makes any later
		 * task for the same row and episode fail its validity check.
		 */
		public boolean mImagePopulated;
	}



	protected final FeedSupportCompat mFeedSupportCompat;
	protected final Activity mActivity;
	protected final ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
	protected final BackgroundTaskQueue mV2TaskQueue;
	
	/**
	 * Keyed by the row view object, so entries follow the views the list reuses rather than
	 * positions. The image loader reads it both when checking validity and when marking a row
	 * populated.
	 */
	protected final HashMap<View, ViewMetaData> mViewMetaData;

	public EpisodesListAdapter(final Activity activity, 
			                   final ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler,
			                   final BackgroundTaskQueue taskQueue
			                   ) {
		assert activity != null;
		assert backgroundTaskQueueHandler != null;
		
		mActivity = activity;
		mBackgroundTaskQueueHandler = backgroundTaskQueueHandler;
		mV2TaskQueue = taskQueue;
		mViewMetaData = new HashMap<View, ViewMetaData>();
		
		mFeedSupportCompat = ServiceAccessorCompat.fromContext(mActivity);
	}
	
	@Override
	public long getItemId(int position) {
		// The item id is just the position, so ids change whenever the contents of the list shift.
		return position;
	}
	
	
    protected String getAvailabilityString(Episode episode) {
        // Gives the empty string when the episode has no end date. Otherwise it gives the
        // days-left text measured from the current time.
        return episode.getAvailableUntil() != null ? Dates.daysLeftTextFor(new Date(), episode.getAvailableUntil()) : ""; 
    }
    
    
  
    
    
	protected class EpisodeImageLoader{
		Episode mEpisode;
		ModelLoaderTask<BitmapHolder> mTask;

		
		/**
		 * Construction only prepares the task; nothing is fetched until load is called.
		 * previousEpisodeView is the image view filled on success, and container is the row used
		 * as the key into the metadata map.
		 */
		public EpisodeImageLoader(final Episode episode, final View container, final ImageView previousEpisodeView) {
			mEpisode = episode;
			
			ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
			mTask = programmeServices.createProgrammeThumbnailImageTask(episode.getNitroImageBaseUrl());
			mTask.setOnErrorListener(new OnErrorListener() {

                @Override
                public void onError(ModelProviderException e) {
                    Log.d(TAG, "Error getting episode thumbnail", e);
                }
            });
			mTask.setValidityChecker(new ValidityChecker() {
				@Override
				public boolean isValid() {
					ViewMetaData viewMetaData = mViewMetaData.get(container);
					// The task stays valid only while the row still has metadata, shows this
					// episode and has no image yet. A result for a recycled row or an already
					// filled one is therefore discarded.
					return viewMetaData != null && episodeIdMatches(viewMetaData) && !viewMetaData.mImagePopulated;
				}
			});
			mTask.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {
				
				@Override
						public void onModelLoaded(BitmapHolder bitmapHolder) {
							// A missing holder or a missing bitmap leaves the image view
							// unchanged.
							if (bitmapHolder != null && bitmapHolder.getBitmap() != null) {
				                previousEpisodeView.setImageBitmap(bitmapHolder.getBitmap());
				                previousEpisodeView.startAnimation(new FadeInAnim());
				                previousEpisodeView.setVisibility(View.VISIBLE);
				                // Marking the row populated makes any other pending task for the
				                // same row fail its validity check.
				                mViewMetaData.get(container).mImagePopulated = true;
							}
						}
					});

				
		}
		
		private boolean episodeIdMatches(ViewMetaData viewMetaData) {
			return mEpisode.getId().equals(viewMetaData.mEpisodeId);
		}


		public void load() {
			mTask.enqueue(mV2TaskQueue);
		}

		
	}
}
