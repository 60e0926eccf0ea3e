/*
 * Shows the completed downloads as a list of stacks and lets the user open them, multi-select them
 * and delete them. Data comes from the download queue client through updateDownloads into
 * mDownloads, which the adapter shows. Queue events post a delayed message to mHandler, so a burst
 * of changes becomes one updateList call. updateList, slideList and fadeOutCancelledDownloads
 * share the animating and updateRequestedDuringAnimate flags, so only one slide runs at a time and
 * a request made during one is replayed when it ends. Setup needs both the view and a connected
 * queue helper, so it is attempted from onCreateView and again from onClientConnected.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.DownloadAsset;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;
import co.uk.miraria.downloader.state.DownloadState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.downloads.DownloadAgentUtils.IDownloadStack;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.ListViewUtils;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.util.Network;
import uk.co.quarator.android.iplayerradio.view.CheckableImageView;

/**
 * Fragment for downloads
 */
public class DownloadFragment extends DownloadQueueClientFragment {

	/**
	 * Logging tag.
	 */
	private static final String TAG = DownloadFragment.class.getName();
	
	/**
	 * The what code of the pending list refresh message, the only message mHandler acts on.
	 */
	private static final int MSG_LIST_CHANGED = 0;
	/**
	 * Delay in milliseconds before a refresh runs; because a new message is posted only when none
	 * is pending, several change events within 300 ms cause a single updateList call.
	 */
	private static final long BATCH_MSG_LIST_CHANGED_DURATION = 300;
	
    /**
     * Stacks currently backing the list; updateDownloads replaces this reference, and the adapter
     * gets the new list in slideList.
     */
    private List<DownloadAgentUtils.IDownloadStack> mDownloads;
	private Handler mHandler;
	private ListView mListView;
	private View mColdStartMessage;
	private DownloadListAdapter mAdapter;
	
	protected ActionMode mActionMode;
	/**
	 * True while a fade or slide is running; updateList defers instead of starting a second slide.
	 */
	private boolean animating;
	/**
	 * Set when a refresh arrives during an animation, so onAnimationCompleted runs updateList once
	 * more.
	 */
	private boolean updateRequestedDuringAnimate;
	private static final int FADE_OUT_DURATION = 400;
    /** Duration of the move upwards of the list to take up empty space */
    private static final long MOVE_DURATION = 400;
	/**
	 * Both are passed to getCompletedDownloads on each reload to group downloads into stacks and
	 * order them.
	 */
	private DownloadSeriesStackRelation mStackRelation = new DownloadSeriesStackRelation();
	private Comparator<Download> mComparator = new DownloadTitleComparator();
    DownloadQueueClientListener mDownloadQueueClientListener;
    
    
    StatsManager mStatsManager;
    /**
     * Set in onStop; onStart sends a page view only when returning from a stop while the fragment
     * is visible to the user.
     */
    boolean mPreviouslyStopped;
    boolean mVisibleToUser;
    Network networkUtil;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
      // create a stats manager instance
		mStatsManager = StatsManager.getInstance(getActivity().getApplicationContext());
        
		networkUtil = new Network(getActivity());
		// Create the list for the adapter
		mDownloads = new ArrayList<IDownloadStack>();
		
		// Created in onCreate, so the handler uses the looper of the thread running onCreate, and
		// updateList runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_LIST_CHANGED :
					updateList();
					break;
				}
			}
		};
		
		// Registered in onStart and removed in onStop; only the two download change callbacks do
		// anything.
		mDownloadQueueClientListener = new DownloadQueueClientListener() {
        
			@Override
			public void onStorageAvailable(boolean availabilty) {
			}

			@Override
			public void onServiceAvailable(boolean available) {
			}

			@Override
			public void onNetworkAvailable(boolean available) {
			}

			@Override
			public void onMetadataUpdated(Metadata metadata) {
			}

			@Override
			public void onEnvironmentValid(boolean valid) {
			}

			@Override
			public void onDownloadsChanged() {
				// Posting only when nothing is queued is what batches the events; each new event
				// does not push the delay back.
				if (!mHandler.hasMessages(MSG_LIST_CHANGED)) {
					mHandler.sendEmptyMessageDelayed(MSG_LIST_CHANGED, BATCH_MSG_LIST_CHANGED_DURATION);
				}
			}
			@Override
			public void onDownloadStateChanged(Download download) {
				// Only completed downloads are listed, so only a change to COMPLETED or REMOVED
				// can alter the list's contents.
				if (download.getState() == DownloadState.COMPLETED 
						|| download.getState() == DownloadState.REMOVED) {
					if (!mHandler.hasMessages(MSG_LIST_CHANGED)) {
						mHandler.sendEmptyMessageDelayed(MSG_LIST_CHANGED, BATCH_MSG_LIST_CHANGED_DURATION);
					}
				}
			}
			@Override
			public void onDownloadAssetStateChanged(Download download,
					DownloadAsset asset) {
			}
		};
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = (View) inflater.inflate(R.layout.mydownloads_downloaded_fragment, container, false);
		mListView = (ListView) v.findViewById(R.id.mydownloads_download_list);
		mColdStartMessage = v.findViewById(R.id.cold_start_message);
		// Without mobile data support, the part of the cold start message that offers a network
		// choice is hidden.
		if (!Network.isMobileDataSupported(getActivity())) {
			mColdStartMessage.findViewById(R.id.network_choice_suffix).setVisibility(View.GONE);
		}
		// Covers a client that connected before the view existed; onClientConnected covers a view
		// that existed before the client connected.
		attemptSetup();
		return v;
	}
	
    /**
     * Called when a client is connected.
     */
	@Override
    protected void onClientConnected() {
        super.onClientConnected();
        attemptSetup();
    }
	

	/**
	 * setup needs both the list view from onCreateView and a connected queue helper; if either is
	 * missing, nothing happens until the other call.
	 */
	private void attemptSetup() {
		if (mListView != null) {
			if (mDownloadQueueHelper.isConnected()) {
				setup();
			}
		}
	}

	/**
	 * checks the list item that corresponds to the currently playing podcast
	 */
	private void setPlayingDownloadChecked() {
		// A result of -1 means the playing episode has no row, so nothing is checked.
		int currentlyPlayingPosition = getCurrentlyPlayingPosition();
		if (currentlyPlayingPosition != -1) {
			mListView.setItemChecked(currentlyPlayingPosition, true);
		}
	}
	
	/**
	 * Data is loaded before the adapter is created so the adapter starts with the current stacks,
	 * and visibility is chosen from that same list.
	 */
	private void setup() {
			// Get data from download queue
			updateDownloads();
			
			setAdapter();
			
			updateListVisibility();
			
			if (!getClient().hasDownloads(DownloadState.COMPLETED)) {
				Log.d(TAG, "There are no downloads...");
				//Message shows automatically if the download queue is empty
				}
			
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click position is used directly as an index into mDownloads.
					IDownloadStack downloadObject = mDownloads.get(position);
					// A single episode opens its episode screen and a stack of more than one opens
					// the series list; an empty stack does nothing.
					if(downloadObject.size() == 1) {
						sendStatsLaunchPodcastEpisodeClick();
						Download download = downloadObject.getPrimaryDownload();
						launchPodcastEpisodeActivity(download);
					}
					 else if(downloadObject.size() > 1) {
						 onDownloadStackClicked(downloadObject);
						}
				} 
			});
			mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
						long id) {
					// A long press toggles the row's checked state, and returning true consumes
					// the event.
					mListView.setItemChecked(position, !mListView.isItemChecked(position));
					return true;
				}
			});
			mListView.setMultiChoiceModeListener(new ListView.MultiChoiceModeListener() {
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Kept so onStop can finish the mode when the fragment stops.
					mActionMode = mode;
					updateAdapterActionMode(true);
					
					getActivity().getMenuInflater().inflate(R.menu.downloads_queue_modal, menu);
					return true;
				}

				private void updateAdapterActionMode(boolean isInActionMode) {
					mAdapter.setActionMode(isInActionMode);
					mAdapter.notifyDataSetChanged();
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// The title shows how many rows are checked; onItemCheckedStateChanged
					// invalidates the mode on every toggle, so this runs again.
					mode.setTitle(String.valueOf(mListView.getCheckedItemCount()));
					MenuItem selectAllMenuItem = null;
					for (int i = 0; i < menu.size(); i++) {
						 MenuItem menuItem = menu.getItem(i);
						 if (menuItem.getItemId() == R.id.action_select_all) {
							 selectAllMenuItem = menuItem;
						 }
					}
					// Select all is disabled once every enabled row is already checked.
					selectAllMenuItem.setEnabled(!ListViewUtils.allEnabledChecked(mListView));
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					boolean result = false;
					switch (item.getItemId()) {
					case R.id.action_remove:
						result = true;
						// Item ids are hash codes of each download's audio asset URL, the same
						// values removeDownloads matches on.
						long[] itemIds = mListView.getCheckedItemIds();
						// check that we're not deleting the currently playing episode
						mCurrentlyPlayingItemId = getCurrentlyPlayingPodcast(itemIds);
						// Stats: if every enabled row is checked and there are two or more ids,
						// the delete-all event is sent; every other case sends the single delete
						// event.
						if (ListViewUtils.allEnabledChecked(mListView)) {
							if (itemIds.length > 1) {
								// user has selected 2 or more podcast to delete
								sendStatsDeleteAllPodcastsClick();
							} 
							else {
								// user has selected the only podcast to delete
								sendStatsDeletePodcastClick();
							}
						} 
						else { 
								// user has selected only some of the podcasts
								sendStatsDeletePodcastClick();
						}
						removeDownloads(itemIds);
						mListView.clearChoices();
						// The playing episode stays in the list, so the action mode is left open
						// and the flag makes onAnimationCompleted check its row again after
						// clearChoices.
						if (mCurrentlyPlayingItemId != -1) {
							mShouldRecheckPlayingPodcast = true;
						    Toast toast = Toast.makeText(getActivity(), R.string.cannot_delete_episode_whilst_playing, Toast.LENGTH_SHORT);
						    // The toast is placed one min_hit_size below the top edge.
						    int topOffsetPx = getActivity().getResources().getDimensionPixelOffset(R.dimen.min_hit_size);
						    toast.setGravity(Gravity.TOP, 0, topOffsetPx);
						    toast.show();
						} 
						else {
							// if the podcast removed was not playing then finish the action mode
							mShouldRecheckPlayingPodcast = false;
							mode.finish();
						}
						break;
					case R.id.action_select_all:
						result = true;
						// Only single-episode rows are checked; stacks are skipped. Each row
						// follows the adapter's enabled state at the position less the header
						// count, e.g. row 3 with no headers uses isEnabled(3).
						for (int i = 0; i < mDownloads.size(); i++) {
							IDownloadStack downloadStack = mDownloads.get(i);
							if (downloadStack.size() == 1) {
								mListView.setItemChecked(i, mAdapter.isEnabled(i - mListView.getHeaderViewsCount()));
							}
						}
						// Invalidating reruns onPrepareActionMode, which updates the count title
						// and disables select all.
						mode.invalidate();
						break;
					}
					return result;
				}
				
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					mActionMode = null;
					updateAdapterActionMode(false);
					mAdapter.notifyDataSetChanged();
				}

				
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
						boolean checked) {
					// Refreshes the checked count in the title on each toggle.
					mode.invalidate();
				}
			});
	}

	/**
	 * The page name sent with the click depends on connectivity: the online page name when online
	 * and the offline page name otherwise.
	 */
	private void sendStatsDeletePodcastClick() {
		String host = getActivity().getString(R.string.radio_mydownloads_page_online);
		if(networkUtil.isOnline()) {
			host = getActivity().getString(R.string.radio_mydownloads_page_online);
		}
		else {
			host = getActivity().getString(R.string.radio_mydownloads_page_offline);
		}
		
		String act1 = getActivity().getString(R.string.action_click);
		String act2 = getActivity().getString(R.string.click_delete_podcast);
		mStatsManager.trackUserAction(host, act1, act2);            
	}
	
	/**
	 * Same page choice as the single delete event, reporting a delete-all click.
	 */
	private void sendStatsDeleteAllPodcastsClick() {
		String host = getActivity().getString(R.string.radio_mydownloads_page_online);
		if(networkUtil.isOnline()) {
			host = getActivity().getString(R.string.radio_mydownloads_page_online);
		}
		else {
			host = getActivity().getString(R.string.radio_mydownloads_page_offline);
		}
		String act1 = getActivity().getString(R.string.action_click);
		String act2 = getActivity().getString(R.string.click_delete_all_podcasts);
		mStatsManager.trackUserAction(host, act1, act2);            
	}
    
	
	/**
	 * Same page choice, reporting that an episode screen was opened from the list.
	 */
	private void sendStatsLaunchPodcastEpisodeClick() {
		String host = getActivity().getString(R.string.radio_mydownloads_page_online);
		if(networkUtil.isOnline()) {
			host = getActivity().getString(R.string.radio_mydownloads_page_online);
		}
		else {
			host = getActivity().getString(R.string.radio_mydownloads_page_offline);
		}
		String act1 = getActivity().getString(R.string.action_click);
		String act2 = getActivity().getString(R.string.click_launch_podcast_episode);
		mStatsManager.trackUserAction(host, act1, act2);            
	}
    
	private void setAdapter() {
		// The adapter gets the application context and the current mDownloads list.
		mAdapter = new DownloadListAdapter(getActivity().getApplicationContext(), mDownloads);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnCheckboxCheckChangedListener(new CheckableImageView.OnCheckboxCheckedListener() {
			
			@Override
			public void onCheckChanged(int position) {
				// A checkbox tap toggles the same checked state that a long press does, so both go
				// through the list's choice handling.
				mListView.setItemChecked(position,
						 !mListView.isItemChecked(position));
				
			}
		});
		mAdapter.setOnDownloadStackClickedListener(new DownloadListAdapter.OnDownloadStackClickedListener() {

			@Override
			public void onStackClicked(IDownloadStack stack) {
				onDownloadStackClicked(stack);
			}
		});
	}
    
	/**
	 * Only single-episode stacks can be removed. A download matches when its audio URL hash code,
	 * widened from int to long, equals a selected id, and the playing id is always skipped.
	 */
	protected void removeDownloads(long[] itemIds) {
		final List<IDownloadStack> removedDownloadStacks = new ArrayList<IDownloadStack>();
		for (IDownloadStack downloadStack : mDownloads) {
			if (downloadStack.size() == 1) {
				Download download = downloadStack.getPrimaryDownload();
				DownloadAsset audioAsset = download.getAssetById(DownloadAssetKeys.audio_file.name());
				int assetHashCode = audioAsset.getUrl().hashCode(); 
				for (long itemId : itemIds) {
					if (itemId == assetHashCode) {
						// the currently playing asset is not removed
						if (itemId != mCurrentlyPlayingItemId) {
							removeDownload(download);
							removedDownloadStacks.add(downloadStack);
						}
					}
				}
			}
		}
		// Runs even when nothing matched; in that case no row fades and the list slides at once.
		fadeOutCancelledDownloads(removedDownloadStacks);
	}
	
	private void removeDownload(Download download) {
		// Files are deleted from storage first, then the download is removed from the queue by its
		// media id.
		DownloadAgentUtils.deleteDownloadFromFileSystem(download);
		getClient().removeDownload(download.getMediaId());
	}
	
	/**
	 * An empty list hides the list view and shows the cold start message.
	 */
	public void updateListVisibility() {
		if (mDownloads.size() > 0) {
			mColdStartMessage.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			mColdStartMessage.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Update the download list so that the audio file metadata is updated
	 */
	private void updateList() {
		// Starts a slide only when no animation runs; otherwise it records the request for
		// onAnimationCompleted.
		if (!animating) {
			animating = true;
			updateRequestedDuringAnimate = false;
			slideList();
		} else {
			updateRequestedDuringAnimate = true;
		}
	}

	private void slideList() {
	    // The callback's updateListView reloads the completed downloads and gives them to the
	    // adapter. onAnimationCompleted clears animating and replays a deferred request.
	    ListViewSlideHelper.slideListView(mListView, MOVE_DURATION, new ListViewSlideHelper.SlideCallback() {
	        @Override
	        public void updateListView() {
                updateDownloads();
                if (mAdapter != null) {
                    // null until the adapter has been set up
                    mAdapter.updateDownloads(mDownloads);
                }
	        }

	        @Override
	        public void onAnimationCompleted() {
	            updateListVisibility();
	            animating = false;
	            if (updateRequestedDuringAnimate) {
	                updateList();
	            }
	            // clearChoices unchecked every row, so the playing episode's row is checked again
	            // once the list has settled.
	            if (mShouldRecheckPlayingPodcast) {
	                setPlayingDownloadChecked();
	            }
	        }
	    });
	}


	private void updateDownloads() {
		// only want those which are complete
		if (getClient() != null) {
			// The returned list replaces mDownloads, so the adapter keeps the old list until it is
			// given the new one.
			mDownloads = DownloadAgentUtils.getCompletedDownloads(mDownloads, mStackRelation, mComparator, getClient());
		}
	}
	
	/**
	 * @return the list position of the currently playing podcast, or -1 if it is not in the list
	 */
	private int getCurrentlyPlayingPosition() {
		int currentlyPlayingPosition = -1;
		// Compares every adapter item id with the playing id; if several match, the last position
		// is returned.
		for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
			long itemId = mListView.getAdapter().getItemId(i);
			if (itemId == mCurrentlyPlayingItemId) {
				currentlyPlayingPosition = i;
			}
		}
		return currentlyPlayingPosition;
	}

	@Override
	public void onStart() {
		super.onStart();
		getClient().addListener(mDownloadQueueClientListener);
		
		// send pageview if started from other tab
		if (mPreviouslyStopped && mVisibleToUser) {
			sendStatsPageView();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getClient().removeListener(mDownloadQueueClientListener);
		// Stops the adapter's background tasks while the fragment is not visible, and finishing
		// the action mode runs onDestroyActionMode.
		if (mAdapter != null) {
			mAdapter.stopAsyncTasks();
		}
		if (mActionMode != null) {
			mActionMode.finish();
		}
		// Read by onStart to tell a return from another tab from the first start.
		mPreviouslyStopped = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a queued refresh so updateList does not run after the fragment is destroyed.
		mHandler.removeMessages(MSG_LIST_CHANGED);
	}

	protected void onDownloadStackClicked(IDownloadStack downloadStack) {
        Intent downloadSeriesIntent = new Intent(getActivity(), DownloadSeriesListActivity.class);
        // The series screen gets the podcast title from the stack's primary download metadata.
        downloadSeriesIntent.putExtra("download_series_podcast_title",
                       downloadStack.getPrimaryDownload().getMetadata().getString("podcast_title"));
        getActivity().startActivity(downloadSeriesIntent);
	}
	
	/**
	 * fades out any cancelled downloads that were visible
	 */
	private void fadeOutCancelledDownloads(List<DownloadAgentUtils.IDownloadStack> removed) {
		// Set before the fades so that queue refreshes arriving during them are deferred;
		// slideList clears it when its animation ends.
		animating = true;
		int[] removedPositions = getDownloadPositionsInList(removed);
        boolean animated = false;
		for (int i = 0; i < removedPositions.length; i++) {
			int position = removedPositions[i];
			if (position >= mListView.getFirstVisiblePosition()
					&& position <= mListView.getLastVisiblePosition()) {
				// Only the first fade's end starts the slide; for example, two visible removed
				// rows give two fades and one slide.
				final boolean firstAnimation = !animated;
				animated = true;
				// Child views are indexed from the first visible row, e.g. position 7 with first
				// visible 5 is child 2.
				final View view = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
				view.animate()
				.alpha(0f)
				.setDuration(FADE_OUT_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Alpha is reset to 1 after the fade, when the view is next used for a
						// row.
						view.setAlpha(1f);
						if (firstAnimation) {
							slideList();
						}
					}
				});
			}
		}
		// No removed row was on screen, so the slide starts immediately.
		if (!animated) {
			slideList();
		}
	}

	/**
	 * gets the current list position for the specified items in the {@link DownloadListAdapter}.
	 * This method assumes that a one to one relationship between download episode and list view
	 * item is in operation i.e. no download stacks.
	 * @param removed a list of items that were removed from the list
	 * @return the list positions of the removed items
	 */
	private int[] getDownloadPositionsInList(List<DownloadAgentUtils.IDownloadStack> removed) {
		// A download with no matching row keeps the array's default position of 0.
		int[] positions = new int[removed.size()];
		for (int i = 0; i < removed.size(); i++) {
			Download download = removed.get(i).getPrimaryDownload();
			DownloadAsset audioAsset = download.getAssetById(DownloadAssetKeys.audio_file.name());
			long assetHashCode = audioAsset.getUrl().hashCode();
			// Stops at the first row whose item id equals the audio URL hash code.
			for (int j = 0; j < mListView.getCount(); j++) {
				if (assetHashCode == mListView.getAdapter().getItemId(j)) {
					positions[i] = j;
					break;
				}
			}
		}
		return positions;
	}
	
	   /* called when the fragment's visibility to the user changes, i.e. swipe between fragments */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mVisibleToUser = isVisibleToUser;
		// This can be called before onCreate has set the network and stats helpers, hence the null
		// checks.
		if (isVisibleToUser && networkUtil != null && mStatsManager != null) {
			sendStatsPageView();
		}
	}
	
	private void sendStatsPageView() {
		// The page view uses the online or offline page name based on current connectivity.
		if(networkUtil.isOnline()) {
			mStatsManager.trackView(getActivity().getString(R.string.radio_mydownloads_page_online));
		}
		else {
			mStatsManager.trackView(getActivity().getString(R.string.radio_mydownloads_page_offline));
		}
	}
}
