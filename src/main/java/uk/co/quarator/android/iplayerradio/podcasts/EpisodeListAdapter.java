/*
 * Draws each podcast episode as a recycled list row. Each row shows the feed's shared title and
 * artwork, then the episode's title, duration, publication date and the days it has left. Row
 * views are reused through a ViewHolder stored in the view's tag. The artwork arrives later
 * through setBitmap, which redraws the rows so the new image appears.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import uk.co.quarator.android.iplayerradio.DurationHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradio.util.Dates;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;

public class EpisodeListAdapter extends BaseAdapter {

	public static final String TAG = EpisodeListAdapter.class.getCanonicalName();

	List<PodcastEpisode> mEpisodes;
	Context mContext;
	Bitmap mBitmap = null;
	String mFeedTitle = null;
	DateFormat mPubDateDisplayFormat = new SimpleDateFormat("dd/MM/yy");
	/**
	 * The number of days an episode stays available after its publication date. Any value below
	 * zero turns the days-left label off.
	 */
	int mDaysLive;

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView subtitle;
		TextView pubdate;
		TextView update;
		TextView duration;
	}

	public EpisodeListAdapter(Context context, List<PodcastEpisode> episodes, String feedTitle, int daysLive) {
		this.mContext = context;
		this.mEpisodes = episodes;
		this.mFeedTitle = feedTitle;
		this.mDaysLive = daysLive;
	}

	/**
	 * One bitmap is shared by every row, and the notification makes the list rebind its visible
	 * rows with it.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEpisodes.size();
	}

	@Override
	public PodcastEpisode getItem(int position) {
		return mEpisodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, so item ids cannot tell rows apart.
		return -1;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		final ViewHolder viewHolder;
		// A row is inflated and its holder built only when there is no recycled view to reuse. A
		// recycled view already carries its holder in its tag.
		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			rowView = inflater.inflate(R.layout.podcasts_episode_list_row, parent, false);
			// configure view holder
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) rowView.findViewById(R.id.podcasts_episodes_list_row_image);
			viewHolder.title = (TextView) rowView.findViewById(R.id.podcasts_episodes_list_row_title);
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.podcasts_episodes_list_row_subtitle);
			viewHolder.pubdate = (TextView) rowView.findViewById(R.id.podcasts_episodes_list_row_pubdate);
			viewHolder.update = (TextView) rowView.findViewById(R.id.podcasts_episodes_list_row_days_left);
			viewHolder.duration = (TextView) rowView.findViewById(R.id.podcasts_episodes_list_row_duration);
			rowView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		final PodcastEpisode episode = getItem(position);

		Bitmap bitmap = mBitmap;
		// The fade-in starts every time a row is bound while a bitmap is set, including rows
		// reused during scrolling.
		if (bitmap != null) {
			viewHolder.image.setImageBitmap(bitmap);
			viewHolder.image.startAnimation(new FadeInAnim());
		}

		viewHolder.title.setText(mFeedTitle);
		viewHolder.subtitle.setText(episode.getTitle());

		//show duration
		viewHolder.duration.setText(DurationHelper.getShortTime((int)episode.getContent().getDuration()*1000));

		Date pubDate = episode.getPubDate();
		viewHolder.pubdate.setText(mPubDateDisplayFormat.format(pubDate));

		// The end day is the publication date plus mDaysLive days. A negative offset from today
		// hides the label, and an offset of 0 still shows "0 Days Left".
		if (mDaysLive > -1) {
			Calendar c = GregorianCalendar.getInstance();
			// Today is read before setTime replaces the calendar's value with the publication
			// date. Swapping these two steps would make both dates the same.
			Date today = c.getTime();
			c.setTime(pubDate);
			c.add(Calendar.DAY_OF_MONTH, mDaysLive);
			Date endDay = c.getTime();
			int days = Dates.getDayOffset(today, endDay);
			if (days < 0) {
				viewHolder.update.setVisibility(View.GONE);
			} else {
				viewHolder.update.setVisibility(View.VISIBLE);
				viewHolder.update.setText(days + " Days Left");
			}
		} else {
			viewHolder.update.setVisibility(View.GONE);
		}

		return rowView;
	}

}
