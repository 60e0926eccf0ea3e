/*
 * Shows a list of episodes with a load-more row. setEpisodes stores a copy and, once the view
 * exists, builds a fresh adapter; later renderEpisodes calls with clearPrevious false append a
 * page, or hide the load-more row when the page is empty. Clicks pass the Episode at that position
 * to the registered listener. Set the task handler and load-more listener before the first render,
 * because they reach the adapter only when it is built. resetViewAndData drops the data and the
 * adapter and shows the spinner again.
 */
package uk.co.quarator.android.iplayerradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;

public class PreviousEpisodesFragment extends FragmentBase {

	public static final String TAG = PreviousEpisodesFragment.class.getName();
	private ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
	/**
	 * Kept across view re-creation so onViewCreated can render the list again.
	 */
	public ArrayList<Episode> mEpisodes;
	private PreviousEpisodesListAdapter mListAdapter;
	private PreviousEpisodesListAdapter.LoadMoreListener mLoadMorePreviousEpisodesListener;
	
	// So we can set the no episodes message as needed 
	private TextView mNoEpisodes;
	
    private OnEpisodeSelectedListener mOnEpisodeSelectedListener;
    	
	private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);

	private ViewReferences mViewRefs;
	
	/**
	 * Let the owning activity know which episode was selected 
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// With no listener registered, clicks are ignored.
			if (mOnEpisodeSelectedListener != null) {
				
				final Episode episode = mListAdapter.getItem(position);
				
				mOnEpisodeSelectedListener.onEpisodeSelected(episode);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.previous_episodes, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mNoEpisodes = (TextView) view.findViewById(R.id.no_episodes);
		
		// Renders again after the view is re-created, for example after onDestroyView cleared the
		// adapter.
		if (mEpisodes != null) {
			renderEpisodes(mEpisodes, true);
		}
	}
	
	private void showNoEpisodesMessage() {
		if (mNoEpisodes != null) {
			// The message shows when the list is null or empty.
			if (mEpisodes != null && !mEpisodes.isEmpty()) {
				mNoEpisodes.setVisibility(View.GONE);
			} else {
				mNoEpisodes.setVisibility(View.VISIBLE);
			}
		}
	}

	public void renderEpisodes(final List<Episode> episodes, final boolean clearPrevious) {
		View view = getView();
		// Appends only when an adapter exists and the caller did not ask to clear; an empty page
		// means there are no more episodes.
		if (isAlreadyShowingList() && !clearPrevious) {
			if (episodes.size() == 0) {
				mListAdapter.hideLoadMoreRow();
			} else {
				mListAdapter.appendEpisodes(episodes);
			}
		} else {

			// This rebuild path needs getView() to be non-null, because it looks up views without
			// a check.
			mViewRefs = new ViewReferences();

			mViewRefs.loadingIndicator = (ProgressBar)view.findViewById(R.id.previous_episodes_spinner);
			mViewRefs.loadingIndicator.setVisibility(View.GONE);
			// The adapter gets both the older handler and the helper's task queue.
			mListAdapter = new PreviousEpisodesListAdapter(getActivity(), episodes, mBackgroundTaskQueueHandler, mV2TaskHelper.getTaskQueue());
			mListAdapter.setLoadMoreListener(mLoadMorePreviousEpisodesListener);
			mViewRefs.listView = (ListView)getView().findViewById(R.id.previous_episodes_list);
			mViewRefs.listView.setAdapter(mListAdapter);
			mViewRefs.listView.setOnItemClickListener(mOnItemClickListener);
			mViewRefs.listView.setVisibility(View.VISIBLE);
			
			Animation animation = new FadeInAnim();
			mViewRefs.listView.startAnimation(animation);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewRefs = null;
		// Clearing the adapter makes the next render rebuild it against the new view.
		mListAdapter = null;
	}

	public void setTaskHandler(ModelProviderBgTaskQueueHandler mFragmentTaskHandler) {
		mBackgroundTaskQueueHandler = mFragmentTaskHandler;
	}

	public void setEpisodes(List<Episode> episodes) {
		if (episodes != null) {
			// The render below is given the caller's list, not this copy.
			mEpisodes = new ArrayList<Episode>(episodes); // Defensive copy, so we don't modify the list we are given
			if (getView() != null) {
				renderEpisodes(episodes, true);
			}
		} else {
			// Null input becomes an empty list, so the no-episodes message shows.
			mEpisodes = new ArrayList<Episode>();
		}
		
		// Runs whether or not a render happened, so the message matches mEpisodes even before the
		// view exists.
		showNoEpisodesMessage();
	}
	
	public void resetViewAndData() {
		// Needs onViewCreated to have run, since mNoEpisodes is used without a null check.
		mNoEpisodes.setVisibility(View.GONE);
		// Clearing mEpisodes stops onViewCreated from showing the old list again.
		mEpisodes = null;
		if(mViewRefs != null) {
			mViewRefs.listView.setAdapter(null);
			mViewRefs.listView.setVisibility(View.GONE);
			mViewRefs.loadingIndicator.setVisibility(View.VISIBLE);
		}
		mListAdapter = null;
	}
	
	public void setOnLoadMoreListener(PreviousEpisodesListAdapter.LoadMoreListener mLoadMorePreviousEpisodesListener) {
		this.mLoadMorePreviousEpisodesListener = mLoadMorePreviousEpisodesListener;
	}
	
	public boolean isAlreadyShowingList() {
		// A non-null adapter is what separates appending from rebuilding in renderEpisodes.
		return mListAdapter != null;
	}
	
	/**
	 * Defines the context by which the caller wants to know the outcome of the
     * episode selected.
     * 	 
	 */
	public interface OnEpisodeSelectedListener {
		public void onEpisodeSelected(Episode episode);
	}
	
	public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener listener) {
		mOnEpisodeSelectedListener = listener;
	}
	
	private class ViewReferences {
		public ProgressBar loadingIndicator;
		public ListView listView;
	}

}
