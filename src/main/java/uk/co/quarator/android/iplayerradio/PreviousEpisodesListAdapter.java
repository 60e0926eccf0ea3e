/*
 * Shows a list of past episodes followed by a trailing progress row that asks for the next page
 * when it is drawn. The constructor and appendEpisodes sort each incoming batch newest first and
 * add it to the end of the episode list. When the list view renders the trailing row, a request is
 * posted and fires after a short delay. The request calls the LoadMoreListener with the running
 * episode count. appendEpisodes then re-arms the request, and hideLoadMoreRow drops the trailing
 * row for good.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;

@SuppressWarnings("javadoc")
public class PreviousEpisodesListAdapter extends EpisodesListAdapter {

    /**
     * Listener for the load more event.
     */
    public interface LoadMoreListener {
        
        /**
         * Is it in the middle of loading.
         * @return whether or not it is loading.
         */
        boolean isLoading();
        
        /**
         * Load more, sending current episode count.
         * @param episodeCount
         *            current episode count
         */
        void onLoadMore(int episodeCount);

    }

    /**
     * Item id for the trailing row; episode rows use their position as id, which is never
     * negative.
     */
    private static final long LOAD_MORE_ROW_ID = -1;
    private static final long LOAD_MORE_DELAY = 300; // milliseconds

    public static final String TAG = PreviousEpisodesListAdapter.class.getName();
    /**
     * Orders newest first, with episodes that have no broadcast date at the end. The same Date
     * object or two nulls compare as 0. For example, a batch dated 1st and 3rd of a month comes
     * out 3rd, then 1st.
     */
    private static Comparator<Episode> mEpisodeDataComparator = new Comparator<Episode>() {
        
        @Override
        // Note: this comparator imposes orderings that are inconsistent with equals.
        public int compare(final Episode lhs, final Episode rhs) {
            final Date rhsOriginalBroadcastDatetime = rhs.getOriginalBroadcastDatetime();
            final Date lhsOriginalBroadcastDatetime = lhs.getOriginalBroadcastDatetime();
            return lhsOriginalBroadcastDatetime == rhsOriginalBroadcastDatetime ? 0
                : lhsOriginalBroadcastDatetime == null ? 1
                    : rhsOriginalBroadcastDatetime == null ? -1 : rhsOriginalBroadcastDatetime.compareTo(lhsOriginalBroadcastDatetime);
        }
    
    };

    private List<Episode> mEpisodes;
    private boolean mShowLoadMore = true;
    /**
     * Always equals mEpisodes.size(), the position just past the last episode, where the trailing
     * row sits while it is shown.
     */
    private int mLoadMoreRowIndex = 0;
    /**
     * Running total of every appended batch size, passed to onLoadMore so the listener knows how
     * many episodes it already has.
     */
    private int mEpisodeCount;
    private LoadMoreListener mLoadMoreListener;
    private Handler mHandler;
    /**
     * Set once a request has been posted, so repeated redraws of the trailing row do not queue
     * duplicates; cleared by appendEpisodes.
     */
    private boolean mLoadPosted;
    private Runnable mLoadMoreRunnable = new Runnable() {

        @Override
        public void run() {
            // Only posted from getLoadMoreView after a non-null check, so the listener is set when
            // this runs.
            mLoadMoreListener.onLoadMore(mEpisodeCount);
        }
    };

    /**
     * @param context
     *            context
     * @param episodes
     *            episodes
     * @param modelProviderBgTaskQueueHandler
     * @param backgroundTaskFactory
     */
    public PreviousEpisodesListAdapter(Activity context, List<Episode> episodes,
            ModelProviderBgTaskQueueHandler modelProviderBgTaskQueueHandler, BackgroundTaskQueue backgroundTaskFactory) {
        super(context, modelProviderBgTaskQueueHandler, backgroundTaskFactory);
        setEpisodes(episodes);
        // The Handler binds to the constructing thread's looper, so the delayed load request runs
        // on that thread.
        mHandler = new Handler();
    }

    private static List<Episode> sortByDate(List<Episode> episodes) {
        // Sorts a fresh ArrayList, so the caller's list keeps its order.
        List<Episode> copiedEpisodes = new ArrayList<Episode>(episodes);
        Collections.sort(copiedEpisodes, mEpisodeDataComparator);

        return copiedEpisodes;
    }

    public void setLoadMoreListener(LoadMoreListener onLoadMore) {
        mLoadMoreListener = onLoadMore;
    }

    private void setEpisodes(List<Episode> episodesList) {
        mEpisodes = new ArrayList<Episode>();
        mEpisodeCount = 0;
        appendEpisodes(episodesList);
    }

    public void appendEpisodes(List<Episode> episodesList) {
        // Re-arms the trailing row so its next draw can post another request.
        mLoadPosted = false;
        mEpisodeCount += episodesList.size();
        // Hides the row only while the total is still zero. An empty first batch hides it, but an
        // empty later batch after 20 episodes leaves it shown.
        if (mEpisodeCount < 1) {
            hideLoadMoreRow();
        }
        // Only the new batch is sorted; it goes after existing rows, so batches are not merged by
        // date.
        mEpisodes.addAll(sortByDate(episodesList));
        mLoadMoreRowIndex = mEpisodes.size();
        Log.d(TAG, "appending " + episodesList.size() + "episodes: " + mEpisodes.size() + " rows");
        
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = mEpisodes.size();
        // One extra row for the progress indicator while loading more is still enabled.
        if (mShowLoadMore) {
            count++;
        }
        return count;
    }

    @Override
    public Episode getItem(int position) {
        // The trailing row has no episode behind it, so callers get null there.
        return position == mLoadMoreRowIndex ? null : mEpisodes.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return mShowLoadMore ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the progress row and type 0 an episode row, so recycled views match their row
        // kind.
        return position == mLoadMoreRowIndex ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mShowLoadMore;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only episode rows react to taps; the progress row does not.
        return getItemViewType(position) == 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position == mLoadMoreRowIndex ? LOAD_MORE_ROW_ID : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertingView;
        if (position == mLoadMoreRowIndex) {
            convertingView = getLoadMoreView(position, convertView, parent);
        } else {
            convertingView = getEpisodesView(position, convertView, parent);
        }
        return convertingView;
    }

    private View getLoadMoreView(int position, View convertView, ViewGroup parent) {
        // Posts at most one request, and none while the listener reports a load already in
        // progress.
        if (mLoadMoreListener != null && !mLoadPosted && !mLoadMoreListener.isLoading()) {
            mLoadPosted = true;
            mHandler.postDelayed(mLoadMoreRunnable, LOAD_MORE_DELAY);
        }
        if (convertView == null) {
            // A recycled view of type 1 is already a ProgressBar, so one is built only when none
            // is supplied.
            convertView = new ProgressBar(parent.getContext());
        }
        return convertView;
    }

    public View getEpisodesView(int position, View convertView, ViewGroup parent) {
        View previousEpisodeView = convertView;
        if (previousEpisodeView == null) {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            previousEpisodeView = inflater.inflate(R.layout.previous_episode, parent, false);
        }

        final Episode episode = getItem(position);
        TextView previousEpisodeBrandName = (TextView) previousEpisodeView.findViewById(R.id.previous_episode_brand_name);
        previousEpisodeBrandName.setText(episode.getTitle());

        TextView previousEpisodeName = (TextView) previousEpisodeView.findViewById(R.id.previous_episode_name);
        previousEpisodeName.setText(episode.getSubTitle());

        TextView previousEpisodeDuration = (TextView) previousEpisodeView.findViewById(R.id.previous_episode_duration);
        // getDuration is multiplied by 1000 before being handed to the short-time formatter.
        previousEpisodeDuration.setText(DurationHelper.getShortTime(episode.getDuration() * 1000));

        TextView previousEpisodeAvailability = (TextView) previousEpisodeView.findViewById(R.id.previous_episode_availability);
        previousEpisodeAvailability.setText(getAvailabilityString(episode));
        
        final ImageView previousEpisodeImage = (ImageView) previousEpisodeView.findViewById(R.id.previous_episode_image);
        previousEpisodeImage.setContentDescription(episode.getTitle());
        // A recycled view may still show an earlier episode's image or animation, so it is cleared
        // and hidden until this episode's image loads.
        previousEpisodeImage.clearAnimation();
        previousEpisodeImage.setVisibility(View.INVISIBLE);

        final EpisodesListAdapter.ViewMetaData vmd = new EpisodesListAdapter.ViewMetaData();
        vmd.mEpisodeId = episode.getId();
        vmd.mImagePopulated = false;

        // Records which episode this view now shows, with its image not yet filled in, for use by
        // the image loader.
        mViewMetaData.put(previousEpisodeView, vmd);

        loadImageForEpisode(previousEpisodeView, episode, previousEpisodeImage);

        return previousEpisodeView;
    }

    private void loadImageForEpisode(View previousEpisodeView, final Episode episode, final ImageView previousEpisodeImage) {
            EpisodesListAdapter.EpisodeImageLoader episodeImageLoader = 
                new EpisodesListAdapter.EpisodeImageLoader(episode, previousEpisodeView, previousEpisodeImage);
            episodeImageLoader.load();
    }

    public void hideLoadMoreRow() {
        // getCount, getViewTypeCount and getItemViewType all depend on this flag, so the view must
        // be told the data changed.
        mShowLoadMore = false;
        notifyDataSetChanged();
    }

}
