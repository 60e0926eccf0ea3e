/*
 * Shows, in a grid, up to six of the newest podcasts that have episodes, reusing the editors'
 * picks layout. setPodcasts, setTaskHandler and onViewCreated each call attemptSetup. setup runs
 * once the podcast list, task handler, view and activity are all present. setup drops podcasts
 * with no episodes, sorts the rest newest first and shows the first six. Tapping a tile opens that
 * podcast's episode screen and records the click.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.podcasts.Featured;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class RecentlyLaunchedFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = RecentlyLaunchedFragment.class.getCanonicalName();
    PodcastGridAdapter mAdapter;
    ViewReferences mViewRefs;
    List<Podcast> mPodcasts;
    /**
     * A subList view over mPodcasts holding the shown items; item click positions index into it.
     */
    List<Podcast> mPodcastsToDisplay;
    Featured mFeatured;
    ModelProviderBgTaskQueueHandler mBackgorundTaskQueueHandler;

    /**
     * Upper bound on tiles; fewer are shown when fewer podcasts have episodes.
     */
    public static final int PODCASTS_TO_DISPLAY = 6;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Shares the editors' picks layout and its view ids, so changes to that layout affect this
        // tab too.
        View v = inflater.inflate(R.layout.podcasts_editors_picks, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewRefs = new ViewReferences();
        mViewRefs.mProgessBar = (ProgressBar) view.findViewById(R.id.podcasts_editors_pick_spinner);
        mViewRefs.mProgessBar.setVisibility(View.VISIBLE);
        mViewRefs.mGridView = (GridView) view.findViewById(R.id.podcasts_editors_pick_list);
        mViewRefs.mGridView.setVisibility(View.GONE);
        mViewRefs.mTextView = (TextView) view.findViewById(R.id.podcasts_editors_pick_none_found);
        mViewRefs.mTextView.setVisibility(View.GONE);

        attemptSetup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this makes attemptSetup skip setup until a new view exists. onViewCreated then
        // calls it again to rebuild the grid from the stored list.
        mViewRefs = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setPodcasts(List<Podcast> podcasts) {
        // Copied so that the removal and sort in setup don't change the list shared with the other
        // tabs.
        mPodcasts = new ArrayList<Podcast>(podcasts);
        attemptSetup();
    }

    public void setTaskHandler(ModelProviderBgTaskQueueHandler mFragmentTaskHandler) {
        this.mBackgorundTaskQueueHandler = mFragmentTaskHandler;
        attemptSetup();
    }

    private void attemptSetup() {
        if (mPodcasts != null && mBackgorundTaskQueueHandler != null && mViewRefs != null && getActivity() != null) {
            setup();
        }
    }

    private void setup() {
        // The grid replaces the spinner whatever the list size; this class only ever sets the
        // none-found text to GONE.
        mViewRefs.mProgessBar.setVisibility(View.GONE);
        mViewRefs.mGridView.setVisibility(View.VISIBLE);
        mViewRefs.mTextView.setVisibility(View.GONE);

        // remove any podcasts that have no episodes
        List<Podcast> toRemove = new ArrayList<Podcast>();
        for (Podcast p : mPodcasts) {
            if (p.getCurrentEpisodeCount() == 0) {
                toRemove.add(p);
            }
        }
        // Matches are collected first and removed afterwards, so the list isn't changed while the
        // loop is iterating over it.
        mPodcasts.removeAll(toRemove);

        // sort podcasts by newest first
        Collections.sort(mPodcasts, Collections.reverseOrder(new Podcast.LaunchDateComparator()));

        // For example, 10 remaining podcasts give 6 tiles and 4 give 4; an empty list gives
        // subList(0, 0) and an empty grid.
        int podcastsToDisplay = Math.min(mPodcasts.size(), PODCASTS_TO_DISPLAY);
        // The sublist is a view backed by mPodcasts, not a copy; each run of setup builds a fresh
        // one.
        mPodcastsToDisplay = mPodcasts.subList(0, podcastsToDisplay);

        mAdapter = new PodcastGridAdapter(getActivity(), mPodcastsToDisplay, mBackgorundTaskQueueHandler);
        mViewRefs.mGridView.setAdapter(mAdapter);
        mViewRefs.mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (mPodcastsToDisplay != null) {
            // The grid's adapter holds this same sublist, so the clicked position indexes the
            // displayed podcasts.
            Podcast p = mPodcastsToDisplay.get(position);
            Intent myIntent;
            myIntent = new Intent(getActivity().getApplicationContext(), EpisodeActivity.class);
            myIntent.putExtra("podcast_station_id", p.getStationID());
            myIntent.putExtra("podcast_rss_url", p.getRSSURLString());
            myIntent.putExtra("podcast_id", p.getPodcastID());
            startActivity(myIntent);
            // Stats are recorded after the episode screen is started, using the application
            // context.
            Context context = view.getContext().getApplicationContext();
            StatsManager.getInstance(context).trackUserAction(
                    context.getString(R.string.radio_podcasts_page),
                    context.getString(R.string.action_click),
                    context.getString(R.string.click_recently_launched)
            );
        }
    }

    private static class ViewReferences {
        public GridView mGridView;
        public TextView mTextView;
        public ProgressBar mProgessBar;
    }
}
