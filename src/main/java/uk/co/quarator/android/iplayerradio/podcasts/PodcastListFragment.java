/*
 * Shows a list of podcasts in a ListView once three inputs exist: the podcast list and task
 * handler passed in by the host, and the inflated view. Each of setPodcasts, setTaskHandler and
 * onViewCreated calls attemptSetup, so setup runs whenever the last missing piece arrives, in any
 * order, and runs again if an input is later replaced. Until then only the spinner is visible.
 * setup then swaps the spinner for the list or for the empty-list text. Tapping a row opens either
 * a single episode or the episode list for that podcast.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;

public class PodcastListFragment extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Holds the three child views found in onViewCreated; hasView treats this holder being null as
	 * having no view.
	 */
	private static class ViewReferences {
		public TextView mTextView;
		public ListView mListView;
		public ProgressBar mProgressbar;
	}

	private List<Podcast> mPodcasts;
	private ModelProviderBgTaskQueueHandler mFragmentTaskHandler;

	PodcastListAdapter mAdapter;
	ViewReferences mViewRefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until setup has run; refreshing here redraws rows when the fragment
		// resumes.
		if (this.mAdapter != null) {
			this.mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.podcasts_list_fragment, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mViewRefs = new ViewReferences();
		mViewRefs.mProgressbar = (ProgressBar) view.findViewById(R.id.podcasts_list_spinner);
		mViewRefs.mListView = (ListView) view.findViewById(R.id.podcasts_list_list);
		mViewRefs.mTextView = (TextView) view.findViewById(R.id.podcasts_list_none_found);

		// This is the starting state while data may still be missing: only the spinner shows.
		mViewRefs.mProgressbar.setVisibility(View.VISIBLE);
		mViewRefs.mListView.setVisibility(View.GONE);
		mViewRefs.mTextView.setVisibility(View.GONE);

		attemptSetup();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mViewRefs.mProgressbar = null;
		mViewRefs.mListView = null;
		mViewRefs.mTextView = null;
		// With mViewRefs null, hasView fails, so a later setPodcasts or setTaskHandler stores its
		// value without touching the destroyed views.
		mViewRefs = null;
	}

	public void setPodcasts(List<Podcast> p) {
		mPodcasts = p;
		attemptSetup();
	}

	public void setTaskHandler(ModelProviderBgTaskQueueHandler handler) {
		mFragmentTaskHandler = handler;
		attemptSetup();
	}

	private void attemptSetup() {
		// All four conditions must hold; the activity is needed because the adapter is built on
		// it.
		if ((mPodcasts != null) && (mFragmentTaskHandler != null) && (hasView()) && (getActivity() != null)) {
			setup();
		}
	}

	private boolean hasView() {
		return mViewRefs != null;
	}

	private void setup() {
		// A new adapter is built on each call, so replacing the podcasts or the handler rebuilds
		// the list.
		this.mAdapter = new PodcastListAdapter(getActivity(), mPodcasts, mFragmentTaskHandler);
		this.mViewRefs.mListView.setAdapter(this.mAdapter);
		this.mViewRefs.mListView.setOnItemClickListener(this);

		// An empty list hides the spinner and shows the none-found text instead of an empty
		// ListView.
		if (mPodcasts.size() > 0) {
			this.mViewRefs.mProgressbar.setVisibility(View.GONE);
			this.mViewRefs.mListView.setVisibility(View.VISIBLE);
			this.mViewRefs.mTextView.setVisibility(View.GONE);
		} else {
			this.mViewRefs.mProgressbar.setVisibility(View.GONE);
			this.mViewRefs.mListView.setVisibility(View.GONE);
			this.mViewRefs.mTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mPodcasts != null) {
			Podcast p = mPodcasts.get(position);
			// Only a count of exactly 1 opens the episode directly; 0 and counts above 1 both open
			// the episode list.
			if (p.getCurrentEpisodeCount() == 1) {
				launchEpisodeActivity(p);
			} else {
				launchEpisodeListActivity(p);
			}
		}
	}

	private void launchEpisodeActivity(Podcast p) {
		Intent myIntent = new Intent(getActivity().getApplicationContext(), EpisodeActivity.class);
		// Brings an existing EpisodeActivity forward instead of stacking another copy.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("podcast_id", p.getPodcastID());
		myIntent.putExtra("podcast_rss_url", p.getRSSURLString());
		myIntent.putExtra("podcast_station_id", p.getStationID());
		startActivity(myIntent);
	}

	private void launchEpisodeListActivity(Podcast p) {
		Intent myIntent = new Intent(getActivity().getApplicationContext(), EpisodeListActivity.class);
		// Removes any activities above an existing EpisodeListActivity so that it comes back to
		// the top.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("podcast_id", p.getPodcastID());
		myIntent.putExtra("podcast_station_id", p.getStationID());
		myIntent.putExtra("podcast_rss_url", p.getRSSURLString());
		startActivity(myIntent);
	}
}
