/*
 * Binds podcast rows, showing title, episode count, capitalised update frequency and relative
 * last-update time, and starts an image load on every bind. Child views are kept in a ViewHolder
 * stored as each row's tag. Each bind tags the ImageView with its row position. The validity
 * checker given to PodcastImageLoader compares that tag with the position captured at bind time,
 * so the loader can ignore a result for a row whose view has since been recycled for another
 * position. A new load starts on every bind, even when the row already shows the same podcast.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderTask;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;

public class PodcastListAdapter extends BaseAdapter {
	
	public static final String TAG = PodcastListAdapter.class.getCanonicalName();

	ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
	List<Podcast> mPodcasts;
	Activity mActivity;

	public PodcastListAdapter(Activity activity, List<Podcast> podcasts, ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler) {
		mActivity = activity;
		mPodcasts = podcasts;
		mBackgroundTaskQueueHandler = backgroundTaskQueueHandler;
	}

	/**
	 * The fade-in starts immediately, instead of only being attached to the view.
	 */
	private void setImage(ImageView mDestImageView, Bitmap bitmap) {
		mDestImageView.setImageBitmap(bitmap);
		mDestImageView.startAnimation(new FadeInAnim());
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
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.podcasts_list_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView)convertView.findViewById(R.id.podcasts_list_row_image);
			viewHolder.title = (TextView)convertView.findViewById(R.id.podcasts_list_row_title);
			viewHolder.numberOfEpisodes = (TextView)convertView.findViewById(R.id.podcasts_list_row_number_of_episodes);
			viewHolder.frequency = (TextView)convertView.findViewById(R.id.podcasts_list_row_frequency);
			viewHolder.update = (TextView)convertView.findViewById(R.id.podcasts_list_row_updated);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Podcast podcast = getItem(position);

		viewHolder.title.setText(podcast.getTitle());
		// For example, 12 current episodes display as "(12)".
		viewHolder.numberOfEpisodes.setText("(" + podcast.getCurrentEpisodeCount() + ")");
		String freq = podcast.getUpdateFrequency();
		// Capitalises the first letter; an empty frequency string is left as it is.
		if (freq.length() > 0) {
			freq = freq.substring(0, 1).toUpperCase(Locale.ENGLISH) + freq.substring(1);
		}
		viewHolder.frequency.setText(freq);
		
		// A publish date of 0 means none is known, and the update line is hidden. Otherwise the
		// value is read as milliseconds since the epoch and rendered relative to now, so
		// "yesterday" becomes "Updated Yesterday".
		if (podcast.getLastPublishDate() != 0){
			Date lastUpdateDate = new Date(podcast.getLastPublishDate());
			String relative = (String) DateUtils.getRelativeTimeSpanString(lastUpdateDate.getTime());
			relative = relative.substring(0, 1).toUpperCase(Locale.ENGLISH) + relative.substring(1);
			viewHolder.update.setText("Updated " + relative);
			viewHolder.update.setVisibility(View.VISIBLE);
		} else {
			viewHolder.update.setVisibility(View.GONE);
		}

		// The anonymous listener and checker below need a final reference to the holder.
		final ViewHolder holder = viewHolder;
		viewHolder.image.setImageDrawable(null);
		// tag the image with its row so stale loads can be discarded
		viewHolder.image.setTag(R.id.podcasts_list_current_id, position);

		String podcastImageUrl = podcast.getImageURLString();
		String podcastId = podcast.getPodcastID();
        PodcastImageLoader imageLoader = new PodcastImageLoader(podcastId, podcastImageUrl, mActivity);
        imageLoader.setTaskHandler(mBackgroundTaskQueueHandler);
        // The bitmap goes to the holder's ImageView, whichever row that view shows by then; the
        // validity checker is what keeps a stale bitmap out.
        imageLoader.setBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
            @Override
            public void onModelLoaded(Bitmap bitmap) {
                setImage(holder.image, bitmap);
            }
        });
        imageLoader.setValidityChecker(new ModelProviderTask.ValidityChecker() {
            @Override
            public boolean isValid() {
                // For example, a view bound at position 5 and later recycled for position 12
                // carries tag 12, so the load started for 5 reports invalid. The null check covers
                // a view that has no tag.
                Integer currentId = (Integer)holder.image.getTag(R.id.podcasts_list_current_id);
                return currentId != null && currentId.equals(position);
            }
        });
        imageLoader.start();

        return convertView;
	}
	
	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView numberOfEpisodes;
		TextView frequency;
		TextView update;
	}

}
