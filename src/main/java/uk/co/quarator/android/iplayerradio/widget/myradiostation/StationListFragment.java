/*
 * Shows a list of stations for choosing a widget's station, and reports the tapped station's id to
 * a listener. The view callback and the three setters can arrive in any order. Each one stores its
 * part and then renders only when isInitialised finds the stations, the listener, the task queue
 * and the view all present. Every render after that builds a fresh adapter, so calling a setter
 * again replaces what is shown.
 */
package uk.co.quarator.android.iplayerradio.widget.myradiostation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradio.model.Station;

public class StationListFragment extends Fragment {

	static final String STATION_LIST = "station_list";

	private List<Station> mStations;
	private BackgroundTaskQueue mBackgroundTaskQueue;
	private View mSpinner;
	private ListView mStationListView;
	private MyRadioStationConfigurationActivity.StationListListener mStationListListener;
	private StationsListAdapter mStationsListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the caller attaches it.
		return inflater.inflate(R.layout.my_radio_station_configure, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mStationListView = (ListView)view.findViewById(R.id.stations_list);
		mSpinner = view.findViewById(R.id.spinner);

		// A setter may already have supplied everything before the view existed, so rendering is
		// retried here.
		if (isInitialised()) {
			showStations();
		}
	}

	public void setStations(List<Station> stations) {
		mStations = stations;

		if (isInitialised()) {
			showStations();
		}
	}

	public void setStationListListener(MyRadioStationConfigurationActivity.StationListListener stationListListener) {
		mStationListListener = stationListListener;

		if (isInitialised()) {
			showStations();
		}
	}

	public void setBackgroundTaskQueue(BackgroundTaskQueue backgroundTaskQueue) {
		mBackgroundTaskQueue = backgroundTaskQueue;

		if (isInitialised()) {
			showStations();
		}
	}

	private void showStations() {
		// The spinner stays up until all inputs have arrived.
		mSpinner.setVisibility(View.GONE);
		// Built anew on each call, so a later setStations or setBackgroundTaskQueue takes effect
		// immediately.
		mStationsListAdapter = new StationsListAdapter(getActivity(), mStations, mBackgroundTaskQueue);
		mStationListView.setAdapter(mStationsListAdapter);
		mStationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is resolved through the current adapter, so a tap maps to the
				// station list in use at that moment.
				if (mStationListListener != null) {
					Station selectedStation = mStationsListAdapter.getItem(position);
					String stationId = selectedStation.getId();
					mStationListListener.onStationSelected(stationId);
				}
			}
		});

	}

	private boolean isInitialised() {
		// getView() is non-null only after onCreateView has returned a view, which guarantees that
		// the list and spinner fields have been looked up.
		return mBackgroundTaskQueue != null && mStationListListener != null && mStations != null && getView() != null;

	}
}
