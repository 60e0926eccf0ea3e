/*
 * Feeds a two-column grid of podcast artwork, with each cell sized as a square half of the
 * parent's inner width. Each cell is inflated once, and its child views are kept in a ViewHolder
 * stored as the view's tag. When a cell is bound to a podcast other than the one it last showed,
 * its image is cleared and a PodcastImageLoader is queued on the shared background task handler.
 * One ImageLoadListener is made per load and serves as both the loader's result listener and its
 * validity checker, so the loader can ignore a bitmap that arrives after the cell was rebound to
 * another podcast.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;

public class PodcastGridAdapter extends BaseAdapter {

	ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
	List<Podcast> mPodcasts;
	Activity mActivity;
	
	public PodcastGridAdapter(Activity activity, List<Podcast> podcasts, ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler) {
		mActivity = activity;
		mPodcasts = podcasts;
		mBackgroundTaskQueueHandler = backgroundTaskQueueHandler;
	}
	
	/**
	 * The spinner is hidden before the bitmap is shown, and a fade-in animation is attached to the
	 * image view.
	 */
	private void setImage(ImageView mDestImageView, Bitmap bitmap, ProgressBar spinner) {
		spinner.setVisibility(View.GONE);
		mDestImageView.setImageBitmap(bitmap);
		mDestImageView.setAnimation(new FadeInAnim());
	}
	
	@Override
	public int getCount() {
		return mPodcasts.size();
	}

	@Override
	public Podcast getItem(int position) {
		return mPodcasts.get(position);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * The id is the hash of the podcast id string, so a podcast keeps the same id when the list
	 * changes, as hasStableIds requires; two podcast ids whose hashes collide would share one item
	 * id.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).getPodcastID().hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Podcast podcast = mPodcasts.get(position);
		
		String podcastId = podcast.getPodcastID();
		// Starts true so a freshly inflated cell always loads; it becomes false only when a
		// recycled cell is rebound to the podcast it already shows.
		boolean loadImage = true;
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.podcast_grid_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageFrame = (FrameLayout)convertView.findViewById(R.id.podcast_grid_item_image_frame);
			viewHolder.image = (ImageView)convertView.findViewById(R.id.podcast_grid_item_image);
			viewHolder.spinner = (ProgressBar)convertView.findViewById(R.id.podcast_grid_item_spinner);
			viewHolder.podcastId = podcastId;
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
			// Writing the new id into the holder makes isValid fail for any load still running for
			// the previous podcast.
			if (!podcastId.equals(viewHolder.podcastId)) {
				viewHolder.podcastId = podcastId;
			}
			else {
				// we will assume that the image has been loaded correctly if
				// the podcastId has not changed.
				loadImage = false;
			}
		}
		if (parent != null) {
			// For example, a parent 720px wide with 16px padding on each side gives (720 - 16 -
			// 16) / 2 = 344 per column; with 8px of cell padding on each side the image frame is
			// 328 by 328. Integer division drops any odd pixel.
			int columnWidth = (parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight()) / 2;
			int imageWidth = columnWidth - convertView.getPaddingLeft() - convertView.getPaddingRight();
			int imageHeight = imageWidth;
			viewHolder.imageFrame.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
		}
		if (loadImage) {
			// Clearing the drawable stops the previous podcast's artwork from showing while the
			// new one loads.
			viewHolder.image.setImageDrawable(null);
			ImageLoadListener imageLoadHandler = new ImageLoadListener(podcastId, viewHolder);
	
			String podcastImageUrl = podcast.getImageURLString();
			PodcastImageLoader podcastImageLoader = new PodcastImageLoader(podcastId, podcastImageUrl, mActivity);
			podcastImageLoader.setTaskHandler(mBackgroundTaskQueueHandler);
			podcastImageLoader.setBitmapLoadedListener(imageLoadHandler);
			// the listener also checks whether the holder still shows this podcast
			podcastImageLoader.setValidityChecker(imageLoadHandler);
			podcastImageLoader.start();
		}

        return convertView;
	}
	
	/**
	 * podcastId records which podcast the cell was last bound to; getView and
	 * ImageLoadListener.isValid both compare against it.
	 */
	static class ViewHolder {
		FrameLayout imageFrame;
		ImageView image;
		ProgressBar spinner;
		String podcastId = null;
	}

	/**
	 * Pairs the podcast id that was requested with the holder it was requested for, so the result
	 * can be checked against what the holder shows now.
	 */
	private class ImageLoadListener implements GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>, ModelProviderTask.ValidityChecker {

		private ViewHolder m_viewHolder;
		private String m_podcastID;

		public ImageLoadListener(String podcastID, ViewHolder viewHolder) {
			m_podcastID = podcastID;
			m_viewHolder = viewHolder;
		}

		@Override
		public void onModelLoaded(Bitmap bitmap) {
			setImage(m_viewHolder.image, bitmap, m_viewHolder.spinner);
		}

		@Override
		public boolean isValid() {
			// For example, a load started for "p1" becomes invalid once the same holder is rebound
			// to "p2", because the holder's podcastId no longer equals the captured one.
			return (m_viewHolder != null) && (m_viewHolder.image != null) && (m_viewHolder.podcastId.equals(m_podcastID));
		}
	}
}
