/*
 * Base grid adapter for episodes, backed by a list that it does not copy, with subclasses
 * supplying the item views and deciding how an episode image is shown. GetEpisodeGridImageHelper
 * queues a thumbnail load for one episode and hands the bitmap back to the subclass through
 * onEpisodeImageReceived. The view's tag ties a request to its episode, so the subclass must tag
 * the view with the episode before calling load.
 */
package uk.co.quarator.android.iplayerradio.mostpopular;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

import uk.co.quarator.android.iplayerradio.EpisodesListAdapter;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

public abstract class EpisodeGridListAdapter extends EpisodesListAdapter {
	
	protected List<Episode> mEpisodes;

	public EpisodeGridListAdapter(Activity context, ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler, List<Episode> episodes, BackgroundTaskQueue taskQueue) {
		super(context, backgroundTaskQueueHandler, taskQueue);
		mEpisodes = episodes;
	}

	public int getCount() {
		return mEpisodes.size();
	}

	public Episode getItem(int index) {
		return mEpisodes.get(index);
	}

	public abstract void onEpisodeImageReceived(View view, Bitmap episodeImage);

	/**
	 * Per-view image request. It holds the episode and the view it was started for, so a result
	 * can be checked against the view's current tag.
	 */
	public class GetEpisodeGridImageHelper {
		
		private final View mView;
		private final Episode mEpisode;
		
		public GetEpisodeGridImageHelper(Episode episode, View view) {
			mView = view;
			mEpisode = episode;
		}
		
		public void load() {
			ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
			ModelLoaderTask<BitmapHolder> thumbnailTask = programmeServices.createProgrammeThumbnailImageTask(mEpisode.getNitroImageBaseUrl());
			// When a grid view is recycled for another episode, its tag changes and this check
			// fails. The image that arrives late is then dropped instead of being drawn over the
			// new item.
			thumbnailTask.setValidityChecker(new ValidityChecker() {
				@Override
				public boolean isValid() {
					return (mView != null && mEpisode != null && mEpisode.equals(mView.getTag()));
				}
			});
			thumbnailTask.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {
				@Override
				public void onModelLoaded(BitmapHolder model) {
					onEpisodeImageReceived(mView, model.getBitmap());
				}
			});
			// The task runs on the inherited task queue. The listener is invoked only if the
			// validity check passes.
			thumbnailTask.enqueue(mV2TaskQueue);
		}
	}
}
