/*
 * Lists only the stations that have at least one podcast, and opens a station's podcast list when
 * one is tapped. setStationsList, setPodcasts and onViewCreated each call attemptSetup. setup runs
 * once stations, podcasts, view references and the activity are all present. The adapter outlives
 * the view, and onViewCreated reattaches an existing one.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class StationsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static class ViewReferences {
		public ProgressBar mProgressBar;
		public ListView mListView;
	}

	StationsListAdapter mAdapter;
	ViewReferences mViewRefs;

	List<Station> mStations;
	List<Podcast> mPodcasts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.podcasts_stations_fragment, container, false);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mViewRefs = new ViewReferences();
		mViewRefs.mProgressBar = (ProgressBar) view.findViewById(R.id.podcasts_stations_spinner);
		mViewRefs.mListView = (ListView) view.findViewById(R.id.podcasts_stations_list);
		mViewRefs.mListView.setOnItemClickListener(this);

		// An adapter from an earlier setup is reattached so a recreated view shows the list at
		// once; attemptSetup below then rebuilds it.
		if (mAdapter != null) {
			mViewRefs.mListView.setAdapter(mAdapter);
		}

		attemptSetup();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// mViewRefs itself stays non-null, so attemptSetup still passes after the view is gone;
		// that is why setup checks each view for null.
		mViewRefs.mProgressBar = null;
		mViewRefs.mListView = null;
	}

	public void setStationsList(List<Station> stations) {
		// Stored as given, so the removals in setup change the caller's list too.
		mStations = stations;
		attemptSetup();
	}

	public void setPodcasts(List<Podcast> podcasts) {
		mPodcasts = new ArrayList<Podcast>(podcasts);
		attemptSetup();
	}

	private void attemptSetup() {
		if ((mPodcasts != null) && (mStations != null) && (mViewRefs != null) && (getActivity() != null)) {
			setup();
		}
	}

	private void setup() {

		// Stations whose id matches no podcast's station id are removed. For example, stations A,
		// B and C with podcasts from A, A and C leave A and C.
		List<Station> toRemove = new ArrayList<Station>();
		for (Station s : mStations) {
			String stationId = s.getId();

			boolean podcastHasThisStation = false;
			for (Podcast p : mPodcasts) {
				if (stationId.equals(p.getStationID())) {
					podcastHasThisStation = true;
					break;
				}
			}

			if (!podcastHasThisStation) {
				toRemove.add(s);
			}
		}
		mStations.removeAll(toRemove);

		// The adapter is built on the application context, not on the activity.
		mAdapter = new StationsListAdapter(getActivity().getApplicationContext(), mStations);

		if (mViewRefs.mListView != null) {
			mViewRefs.mListView.setAdapter(mAdapter);
		}
		if (mViewRefs.mProgressBar != null) {
			mViewRefs.mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		// Positions match mStations because the adapter was built on this same filtered list.
		Station s = mStations.get(position);
		Intent myIntent = new Intent(getActivity(), PodcastListActivity.class);
		// Brings an existing PodcastListActivity forward rather than stacking a new one; the
		// station id is passed under the "stationId" key.
		myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		myIntent.putExtra("stationId", s.getId());
		this.startActivity(myIntent);
		Context context = view.getContext().getApplicationContext();
        StatsManager.getInstance(context).trackUserAction(
                context.getString(R.string.radio_podcasts_page),
                context.getString(R.string.action_click),
                context.getString(R.string.click_browse_stations)
        );
	}

}
