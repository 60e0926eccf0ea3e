/*
 * Lists a podcast's episodes and shows one of three states: a spinner, the list, or a "none found"
 * text. Building the list needs an attached activity, the feed, the background task queue and the
 * cached views. These arrive in any order through onViewCreated, setPodcastFeed and
 * setTaskHandler, and each calls attemptSetup, so the last one to arrive triggers setup. setup
 * builds the adapter and starts a PodcastImageLoader whose bitmap goes to that adapter. Row clicks
 * are passed, with the episode and feed, to the registered listener.
 */
package uk.co.quarator.android.iplayerradio.podcasts;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetFeedModelTaskBase;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradio.model.podcasts.PodcastFeed;

public class EpisodeListFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG = EpisodeListFragment.class.getCanonicalName();
	public static final int MAX_SIZE = 300;

	/**
	 * Null before onViewCreated and after onDestroyView. attemptSetup checks it so views are never
	 * touched while none exist.
	 */
	private ViewReferences mViewRefs;

	private PodcastFeed mFeed;
	private String mPodcastId;
	private ModelProviderBgTaskQueueHandler mBackgroundTaskQueue;
	private OnEpisodeClickedListener mOnEpisodeClickedListener;
	EpisodeListAdapter mAdapter;

	private static class ViewReferences {
		public ListView mListView;
		public ProgressBar mProgressbar;
		public TextView mTextView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on resume recomputes each row's days-left label from the current time.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.podcasts_episode_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// cache view references
		mViewRefs = new ViewReferences();
		mViewRefs.mProgressbar = (ProgressBar) view.findViewById(R.id.podcasts_episode_list_spinner);
		mViewRefs.mListView = (ListView) view.findViewById(R.id.podcasts_episode_list_list);
		mViewRefs.mTextView = (TextView) view.findViewById(R.id.podcasts_episode_list_none_found);

		// initial state
		mViewRefs.mProgressbar.setVisibility(View.VISIBLE);
		mViewRefs.mListView.setVisibility(View.GONE);
		mViewRefs.mTextView.setVisibility(View.GONE);

		// Covers the case where the feed and task queue were set before the view existed.
		attemptSetup();
	}

	public void setOnEpisodeClickedListener(OnEpisodeClickedListener onEpisodeClickedListener) {
		mOnEpisodeClickedListener = onEpisodeClickedListener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so a later setPodcastFeed or setTaskHandler stops at
		// attemptSetup and does not touch destroyed views.
		mViewRefs = null;
	}

	public void setPodcastFeed(PodcastFeed podcastFeed, String podcastId) {
		mFeed = podcastFeed;
		mPodcastId = podcastId;
		attemptSetup();
	}

	public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
		mBackgroundTaskQueue = taskHandler;
		attemptSetup();
	}

	private void attemptSetup() {
		if (getActivity() == null) {
			return;
		}
		if (mFeed == null) {
			return;
		}
		if (mBackgroundTaskQueue == null) {
			return;
		}
		if (mViewRefs == null) {
			return;
		}
		setup();
	}

	private void setup() {
		// An empty episode list shows the "none found" text instead of the list.
		if (mFeed == null || mFeed.getEpisodes().size() <= 0 || getActivity() == null) {
			mViewRefs.mProgressbar.setVisibility(View.GONE);
			mViewRefs.mListView.setVisibility(View.GONE);
			mViewRefs.mTextView.setVisibility(View.VISIBLE);
		} else {
			// The adapter gets the application context, which it uses to inflate its rows.
			mAdapter = new EpisodeListAdapter(getActivity().getApplicationContext(), mFeed.getEpisodes(), mFeed.getTitle(), mFeed.getDaysLive());
			mViewRefs.mListView.setAdapter(mAdapter);
			mViewRefs.mListView.setOnItemClickListener(this);

			PodcastImageLoader imageLoader = new PodcastImageLoader(mPodcastId, mFeed.getImageUrl(), getActivity());
			imageLoader.setTaskHandler(mBackgroundTaskQueue);
			imageLoader.setBitmapLoadedListener(new GetFeedModelTaskBase.OnModelLoadedListener<Bitmap>() {
				@Override
				public void onModelLoaded(Bitmap modelObject) {
					// mAdapter is read when the bitmap arrives. If setup has run again by then,
					// the newest adapter gets the image.
					mAdapter.setBitmap(modelObject);
				}
			});
			imageLoader.start();

			mViewRefs.mProgressbar.setVisibility(View.GONE);
			mViewRefs.mListView.setVisibility(View.VISIBLE);
			mViewRefs.mTextView.setVisibility(View.GONE);

		}
	}


	/**
	 * Uses mViewRefs without a null check, so call it only while the fragment's view exists.
	 */
	public void showLoading() {
		mViewRefs.mProgressbar.setVisibility(View.VISIBLE);
		mViewRefs.mListView.setVisibility(View.GONE);
		mViewRefs.mTextView.setVisibility(View.GONE);
	}


	public interface OnEpisodeClickedListener {
		public void onEpisodeClicked(PodcastEpisode podcastEpisode, PodcastFeed podcastFeed);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mFeed != null && mOnEpisodeClickedListener != null) {
			// The adapter shows this same episode list, so the clicked position picks the matching
			// episode.
			PodcastEpisode episode = mFeed.getEpisodes().get(position);
			mOnEpisodeClickedListener.onEpisodeClicked(episode, mFeed);
		}
	}




}
