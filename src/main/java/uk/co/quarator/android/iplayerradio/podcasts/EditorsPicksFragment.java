/*
 * Shows a grid of featured podcasts, but only once four inputs are all present: the full podcast
 * list, the Featured short-name list, the background task handler and a created view. Each setter
 * and onViewCreated calls attemptSetup, so these can arrive in any order and the last one triggers
 * setup. setup keeps the podcasts whose id matches a featured short name, ignoring case, and that
 * have episodes, then shows either the grid or a "none found" text. Tapping an item opens
 * EpisodeActivity for that podcast and records a stats event.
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
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.podcasts.Featured;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class EditorsPicksFragment extends Fragment implements AdapterView.OnItemClickListener {
	public final static String TAG = EditorsPicksFragment.class.getCanonicalName();
	PodcastGridAdapter mAdapter;
	Featured mFeatured;
	List<Podcast> mPodcasts;
	List<Podcast> mFeaturedPodcasts;

	ViewReferences mViewRefs;
	ModelProviderBgTaskQueueHandler mBackgorundTaskQueueHandler;
	private StatsManager mStatsManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The StatsManager is obtained with the application context here and is later used by
		// onItemClick.
		View view = inflater.inflate(R.layout.podcasts_editors_picks, container, false);
		Context context = view.getContext().getApplicationContext();
		mStatsManager = StatsManager.getInstance(context);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The view starts with only the spinner visible; setup later swaps in either the grid or
		// the empty text.
		mViewRefs = new ViewReferences();
		mViewRefs.progessBar = (ProgressBar) view.findViewById(R.id.podcasts_editors_pick_spinner);
		mViewRefs.progessBar.setVisibility(View.VISIBLE);
		mViewRefs.gridView = (GridView) view.findViewById(R.id.podcasts_editors_pick_list);
		mViewRefs.gridView.setVisibility(View.GONE);
		mViewRefs.textView = (TextView) view.findViewById(R.id.podcasts_editors_pick_none_found);
		mViewRefs.textView.setVisibility(View.GONE);
		attemptSetup();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid on return so the items reflect any change while the fragment was
		// paused.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the references cleared, attemptSetup returns early while there is no view, so a
		// late setter cannot touch destroyed widgets. onViewCreated rebuilds the references and
		// retries.
		mViewRefs = null;
	}

	public void setPodcasts(List<Podcast> podcasts) {
		// The list is copied, so later changes to the caller's list do not change what setup
		// matches against.
		mPodcasts = new ArrayList<Podcast>(podcasts);
		attemptSetup();
	}

	public void setFeatured(Featured featured) {
		mFeatured = featured;
		attemptSetup();
	}

	public void setTaskHandler(ModelProviderBgTaskQueueHandler mFragmentTaskHandler) {
		this.mBackgorundTaskQueueHandler = mFragmentTaskHandler;
		attemptSetup();
	}

	private void attemptSetup() {
		// The activity is required because the adapter is built with it as its context.
		if (mFeatured == null || mPodcasts == null || mBackgorundTaskQueueHandler == null || mViewRefs == null
				|| getActivity() == null) {
			return;
		}
		setup();
	}

	private void setup() {
		List<String> shortNames = mFeatured.getShortNames();
		mFeaturedPodcasts = new ArrayList<Podcast>();
		// Results follow the order of the Featured short names, not the podcast list. For example,
		// short names ["b", "a"] show podcast b before a, and a podcast that matches two short
		// names is added twice.
		for (String shortName : shortNames) {
			for (Podcast podcast : mPodcasts) {
				// "Foo" matches a podcast id of "foo"; podcasts with no current episodes are left
				// out even when featured.
				if (shortName.equalsIgnoreCase(podcast.getPodcastID()) && podcast.getCurrentEpisodeCount() > 0) {
					mFeaturedPodcasts.add(podcast);
				}
			}
		}
		mViewRefs.progessBar.setVisibility(View.GONE);
		if (mFeaturedPodcasts.size() > 0) {
			mViewRefs.gridView.setVisibility(View.VISIBLE);
			mViewRefs.textView.setVisibility(View.GONE);
			mAdapter = new PodcastGridAdapter(getActivity(), mFeaturedPodcasts, mBackgorundTaskQueueHandler);
			mViewRefs.gridView.setAdapter(mAdapter);
			mViewRefs.gridView.setOnItemClickListener(this);
		} else {
			mViewRefs.gridView.setVisibility(View.GONE);
			mViewRefs.textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (mFeaturedPodcasts == null) {
			return;
		}
		// The position indexes mFeaturedPodcasts, the same list the adapter was built from.
		Podcast podcast = mFeaturedPodcasts.get(position);
		Intent intent = new Intent(getActivity().getApplicationContext(), EpisodeActivity.class);
		// These extra keys are the ones EpisodeActivity reads in onCreate.
		intent.putExtra("podcast_station_id", podcast.getStationID());
		intent.putExtra("podcast_rss_url", podcast.getRSSURLString());
		intent.putExtra("podcast_id", podcast.getPodcastID());
		startActivity(intent);
		Context context = view.getContext().getApplicationContext();
		mStatsManager.trackUserAction(context.getString(R.string.radio_podcasts_page),
				context.getString(R.string.action_click), context.getString(R.string.click_featured));
	}

	private static class ViewReferences {
		public GridView gridView;
		public ProgressBar progessBar;
		public TextView textView;
	}
}
