/*
 * Fragment that shows the most popular episodes for one station in a two-column grid. The station
 * id comes from the saved state or, on first start, from the arguments. Once the view exists, a
 * load task is queued. When the task succeeds, onMostPopularReceived fills the grid or shows a
 * "none found" message. When it fails, an offline warning appears whose retry button queues the
 * request again. A validity check drops results if the fragment is no longer alive or the station
 * has changed since the request. setTaskHandler and setOnEpisodeSelectedListener must be called
 * before results arrive and before an item is tapped.
 */
package uk.co.quarator.android.iplayerradio.mostpopular;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.mostpopular.MostPopularServicesCompat;
import uk.co.quarator.android.iplayerradio.util.FragmentAliveHelper;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;

public class MostPopularFragment extends FragmentBase {

	private static final String TAG = MostPopularFragment.class.getCanonicalName();
	
	public List<Episode> mEpisodes;
	protected OnEpisodeSelectedListener mOnEpisodeSelectedListener;
	private ModelProviderBgTaskQueueHandler mTaskHandler;
	private MostPopularServicesCompat mMostPopularServices;
	private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
	private FragmentAliveHelper mAliveHelper = new FragmentAliveHelper(this);
	private String mStationId;
	private OfflineWarningView mOfflineWarningView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeedSupportCompat modelServices = ServiceAccessorCompat.fromContext(getActivity());
		mMostPopularServices = modelServices.getModelServices().getMostPopularServices();
	}
	
	/**
	 * Captures the station id at request time so the validity check can compare it with the
	 * current value when the result comes back.
	 */
	public void requestMostPopularEpisodes() {
		final String initialStationId = mStationId;
		ModelLoaderTask<List<Episode>> task = mMostPopularServices.createMostPopularTask(mStationId);
		task.setOnModelLoadedListener(new OnModelLoadedListener<List<Episode>>() {
			public void onModelLoaded(List<Episode> model) {
				onMostPopularReceived(model);
			}
		});
		task.setOnErrorListener(new OnErrorListener() {
			public void onError(ModelProviderException error) {
				// The warning view is null after onDestroyView, so errors that arrive after the
				// view is gone are ignored.
				if (mOfflineWarningView != null) {
					mOfflineWarningView.show();
				}
			}
		});
		task.setValidityChecker(new ValidityChecker() {
			
			@Override
			public boolean isValid() {
				// Requires the fragment to be alive and the station unchanged. Otherwise the
				// result is discarded and the listeners are not called.
				return mAliveHelper.isAlive() && initialStationId.equals(mStationId);
			}
		});
		task.enqueue(mV2TaskHelper.getTaskQueue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Saved state wins over the arguments so the station survives recreation. A bundle is
		// needed in both cases, because getString is called on it directly.
		Bundle startBundle = savedInstanceState;
		if (startBundle == null) {
			startBundle = getArguments();
		}
		mStationId = startBundle.getString("stationId");

		return inflater.inflate(R.layout.most_popular, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		
		mOfflineWarningView = OfflineWarningView.fromView(view);
		mOfflineWarningView.setMultiMode(false);
		mOfflineWarningView.setOnRetryClickListener(mRetryClickListener);
		// The request is started only after the warning view is set up, so an early error can
		// still show it.
		retrieveMostPopular();
	}
	
	private OfflineWarningView.OnRetryClickListener mRetryClickListener = new OfflineWarningView.OnRetryClickListener() {
		
		@Override
		public void onRetryClicked() {
			retrieveMostPopular();
		}
	};

	@Override
	public void onDestroyView() {
		// Clearing the reference before the view is torn down stops later task callbacks from
		// touching a detached view.
		mOfflineWarningView = null;
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("stationId", mStationId);
	}
	
	/**
	 * Runs on success with the loaded list. A null or empty list shows the "none found" message.
	 * The spinner is hidden in both cases, and each call builds a new adapter over the given list.
	 */
	public void onMostPopularReceived(List<Episode> episodes) {
		mEpisodes = episodes;  
		this.getView().findViewById(R.id.most_popular_spinner).setVisibility(View.GONE);  
		View noneFoundMessage = this.getView().findViewById(R.id.most_popular_none_found);
		if(mEpisodes != null && mEpisodes.size() != 0){  
			noneFoundMessage.setVisibility(View.GONE);  
			GridView gridView = (GridView) this.getView().findViewById(R.id.most_popular_list);
			final EpisodeGridListAdapter mostPopularListAdapter = new MostPopularGridListAdapter(this.getActivity(), mTaskHandler, mEpisodes, mV2TaskHelper.getTaskQueue());
			gridView.setAdapter(mostPopularListAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
				public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
					Episode e = mostPopularListAdapter.getItem(position);
					// The episode's id and title are passed with no third value. This dereferences
					// the listener, so it must already be set.
					mOnEpisodeSelectedListener.onEpisodeSelected(e.getId(), e.getTitle(), null);
				}
			});
		} else {  
			noneFoundMessage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Used both for the first load and for retries, so a retry hides any earlier warning before it
	 * queues a new request.
	 */
	private void retrieveMostPopular() {
		// hide offline warning view
		if (mOfflineWarningView != null) {
			mOfflineWarningView.hide();
		}
		this.requestMostPopularEpisodes();
	}

	public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener onEpisodeSelectedListener) {
		mOnEpisodeSelectedListener = onEpisodeSelectedListener;
	}
	
	public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler){
		mTaskHandler = taskHandler;
	}
}
