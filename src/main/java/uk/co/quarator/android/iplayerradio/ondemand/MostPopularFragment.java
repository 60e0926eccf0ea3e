/*
 * Shows a grid of most-popular episodes that the hosting activity hands in, and swaps a loading
 * spinner for either the grid or a "none found" message. The list may arrive before or after the
 * view exists. onPanMostPopularReceived stores it and raises a flag, and whichever of it or
 * onViewCreated runs second does the drawing. The task handler must be set before the grid is
 * built, because the adapter takes it at construction. A tapped episode is counted in stats and
 * passed to the selection listener.
 */
package uk.co.quarator.android.iplayerradio.ondemand;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.mostpopular.EpisodeGridListAdapter;
import uk.co.quarator.android.iplayerradio.mostpopular.MostPopularGridListAdapter;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;

public class MostPopularFragment extends FragmentBase {
	private static final String TAG = MostPopularFragment.class.getCanonicalName();
	private List<Episode> mEpisodes;
	/**
	 * A separate flag is used rather than a null check on mEpisodes, so a delivered null list
	 * still counts as received and ends in the none-found message.
	 */
	private boolean mEpisodesProvided = false;
	private ModelProviderBgTaskQueueHandler mTaskHandler;
	private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
	private StatsManager mStatsManager;
	private OnDemandEpisodeSelectedListener mOnEpisodeSelectedListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStatsManager = StatsManager.getInstance(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ondemand_most_popular, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Covers the case where episodes were delivered before the view was inflated.
		if (hasEpisodesList())
			populateView();
	}

	private boolean hasEpisodesList() {
		return mEpisodesProvided;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onPanMostPopularReceived(List<Episode> episodes) {
		mEpisodesProvided = true;
		mEpisodes = episodes;
		// With no view yet, drawing waits for onViewCreated, which checks the flag set above.
		if (hasView())
			populateView();
	}

	private void populateView() {
		// The spinner is hidden in both outcomes, empty or not.
		getView().findViewById(R.id.most_popular_spinner).setVisibility(View.GONE);

		// Null and an empty list are treated alike.
		if (mEpisodes == null || mEpisodes.size() == 0)
			showNoneFoundMessage();
		else
			populateEpisodes();
	}

	private void showNoneFoundMessage() {
		getNoneFoundMessage().setVisibility(View.VISIBLE);
	}

	private View getNoneFoundMessage() {
		return getView().findViewById(R.id.most_popular_none_found);
	}

	private void populateEpisodes() {
		// Clears a message left by an earlier empty delivery, since populateView can run again on
		// a later delivery.
		hideNoneFoundMessage();

		GridView gridView = (GridView) getView().findViewById(R.id.most_popular_list);
		// A new adapter is built on every call and replaces any earlier one on the grid.
		final EpisodeGridListAdapter panMostPopularListAdapter = new MostPopularGridListAdapter(getActivity(), mTaskHandler, mEpisodes, mV2TaskHelper.getTaskQueue());
		gridView.setAdapter(panMostPopularListAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				trackItemClick();
				Episode e = panMostPopularListAdapter.getItem(position);
				// The listener is read at click time, so it must have been set by then.
				mOnEpisodeSelectedListener.onEpisodeSelected(e.getMasterbrand(), e.getId(), e.getTitle());
			}
		});
	}

	private void hideNoneFoundMessage() {
		getNoneFoundMessage().setVisibility(View.GONE);
	}

	private boolean hasView() {
		return getView() != null;
	}
	
	private void trackItemClick(){
		// The three string resources become the counter, action type and action name passed to the
		// stats call.
		String counterName = getString(R.string.radio_on_demand_page);
		String actionType = getString(R.string.action_click);
		String actionName = getString(R.string.an_most_popular_aod);
		mStatsManager.trackUserAction(counterName, actionType, actionName);
	}

	public void setOnEpisodeSelectedListener(OnDemandEpisodeSelectedListener onEpisodeSelectedListener) {
		mOnEpisodeSelectedListener = onEpisodeSelectedListener;
	}

	public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
		mTaskHandler = taskHandler;
	}
}
