/*
 * Shows the download queue in a list and keeps it current by polling the download queue client
 * every INTERVAL_UPDATE ms through mHandler. Each poll refreshes the list, slides out rows whose
 * downloads have completed, and toggles the empty-queue and low-storage messages. The adapter is
 * built only once the view, a connected client and a task handler all exist. Removing checked rows
 * in the contextual action mode and playing slide animations both pause polling, which restarts
 * when the list slide finishes. Retrying removes a download, waits for it to reach REMOVED, then
 * re-adds it at the head of the queue.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.descriptor.DownloadDescriptor;
import co.uk.miraria.downloader.helper.DownloadAdapterHelper;
import co.uk.miraria.downloader.metadata.Metadata;
import co.uk.miraria.downloader.queue.client.DownloadQueueClient;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;
import co.uk.miraria.downloader.state.DownloadState;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.ListViewUtils;
import uk.co.quarator.android.iplayerradio.util.Log;

public class QueueFragment extends DownloadQueueClientFragment {

    private static final String TAG = QueueFragment.class.getName();
    /**
     * Delay in milliseconds between two polls of the queue.
     */
    private static final int INTERVAL_UPDATE = 1250;
    private static final int MSG_DATASET_CHANGED_PERIODIC = 2;
    private static final int FADE_OUT_DURATION = 400;
	private static final long MOVE_DURATION = 400L;

	DownloadQueueClientListener mDownloadQueueClientListener;

	TextView mQueueEmptyMessage = null;
	ListView mListView = null;
	View mStorageMessage = null;
	DownloadsEnabledToggleView mDownloadsEnabledToggleView = null;
    private ActionMode mActionMode;

	QueueAdapter mQueueAdapter = null;
	/**
	 * Rows currently held for the list, replaced wholesale by updateDownloadsList; click positions
	 * index straight into it.
	 */
	List<Download> mDownloads;
	ModelProviderBgTaskQueueHandler mTaskHandler = null;
	/**
	 * True between onStart and onStop; startPollingForUpdatesIfActive refuses to poll while it is
	 * false.
	 */
	private boolean mActive = false;
    private StatsManager mStatsManager;

    private QueueAdapter.OnRetryClickedListener mRetryClickedListener = new QueueAdapter.OnRetryClickedListener() {
		@Override
		public void onRetryClicked(Download download) {
			onRetryDownload(download);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case MSG_DATASET_CHANGED_PERIODIC:
				sendEmptyMessageDelayed(MSG_DATASET_CHANGED_PERIODIC, INTERVAL_UPDATE);
				checkDownloadStateChanged();
				break;
			default:
				break;
			}
		}
	};

    /**
     * mSetup turns true once setup builds the adapter. mAnimating is true while completed rows
     * slide out and blocks starting a removal fade. The other two fields decide whether onStart
     * re-sends the page view.
     */
    private boolean mSetup = false;
    private boolean mAnimating = false;
    boolean mPreviouslyStopped;
    boolean mVisibleToUser;

    @Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloads = new ArrayList<Download>();
        mStatsManager = StatsManager.getInstance(getActivity().getApplicationContext());
	}

	@Override
	public void onStart() {
		super.onStart();
		mActive = true;
		// Before setup, the message just posted makes checkDownloadStateChanged return early, so
		// nothing touches the missing adapter.
		startPollingForUpdatesIfActive();
		checkDownloadStateChanged();
        // The page view is only repeated when returning from a stop while visible; the first
        // display is tracked in setUserVisibleHint.
        if (mPreviouslyStopped && mVisibleToUser) {
            sendStatsPageView();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		mActive = false;
		stopPollingForUpdates();
        if(mActionMode != null) {
            mActionMode.finish();
        }
        mHandler.removeMessages(MSG_DATASET_CHANGED_PERIODIC);
        mPreviouslyStopped = true;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.downloads_queue_fragment, parent, false);
		mStorageMessage = v.findViewById(R.id.insufficient_storage_box);
		mDownloadsEnabledToggleView = (DownloadsEnabledToggleView) v.findViewById(R.id.downloads_enabled_toggle_view);
		mQueueEmptyMessage = (TextView) v.findViewById(R.id.queue_empty_message);
		mListView = (ListView) v.findViewById(R.id.downloads_queue_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long viewId) {
                sendStatsLaunchPodcastEpisodeClick();
                Download downlaad = mDownloads.get(position);
                launchPodcastEpisodeActivity(downlaad);
            }

        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggling the checked state feeds the multi-choice listener below; returning true
                // consumes the press so no click follows.
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
                return true;
            }
        });

        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                getActivity().getMenuInflater().inflate(R.menu.downloads_queue_modal, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Title is the number of checked rows, as text.
                mode.setTitle(mListView.getCheckedItemCount() + "");
                MenuItem selectAllMenuItem = null;
                for(int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    if(menuItem.getItemId() == R.id.action_select_all) {
                        selectAllMenuItem = menuItem;
                    }
                }
                // Select-all is disabled once every enabled row is already checked.
                selectAllMenuItem.setEnabled(!ListViewUtils.allEnabledChecked(mListView));
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.action_remove:
                        // The delete-all stat is sent only when every enabled row is checked and
                        // more than one checked position is recorded; otherwise a single delete is
                        // counted.
                        if (ListViewUtils.allEnabledChecked(mListView) && (mListView.getCheckedItemPositions().size() > 1)) {
                            sendStatsDeleteAllPodcastsClick();
                        } else {
                            sendStatsDeletePodcastClick();
                        }
                        // While completed rows are sliding out, nothing is removed, and the
                        // selection is then simply cleared.
                        if(!mAnimating) {
                            fadeOutCancelledDownloads(mode);
                        }
                        else {
                            Log.d(TAG, "Already animating!");
                        }
                        // fadeOutCancelledDownloads reads the checked ids and positions
                        // synchronously, so clearing must come after it or nothing would be
                        // removed.
                        mListView.clearChoices();
                        mode.finish();
                        break;
                    case R.id.action_select_all:
                        // Only data rows between headers and footers are visited; the adapter
                        // position is the list position minus the header count, and disabled rows
                        // end up unchecked.
                        for(int i = mListView.getHeaderViewsCount(); i < mListView.getCount() - mListView.getFooterViewsCount(); i++) {
                            mListView.setItemChecked(i, mQueueAdapter.isEnabled(i - mListView.getHeaderViewsCount()));
                        }

                        mode.invalidate();
                        break;
                }

                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Cleared so onStop does not try to finish a mode that has already ended.
                mActionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Invalidating reruns onPrepareActionMode, refreshing the count title and the
                // select-all state.
                mode.invalidate();
            }
        });
		return v;
	}

    /**
     * Each stats helper reads the page counter name, the click action type and its own action name
     * from resources, then reports them as one user action.
     */
    private void sendStatsDeletePodcastClick() {
        String counterName = getActivity().getString(R.string.radio_downloadqueue_page);
        String actionType = getActivity().getString(R.string.action_click);
        String actionName = getActivity().getString(R.string.click_delete_podcast);
        mStatsManager.trackUserAction(counterName, actionType, actionName);
    }

    private void sendStatsDeleteAllPodcastsClick() {
        String counterName = getActivity().getString(R.string.radio_downloadqueue_page);
        String actionType = getActivity().getString(R.string.action_click);
        String actionName = getActivity().getString(R.string.click_delete_all_podcasts);
        mStatsManager.trackUserAction(counterName, actionType, actionName);
    }

    private void sendStatsLaunchPodcastEpisodeClick() {
        String counterName = getActivity().getString(R.string.radio_downloadqueue_page);
        String actionType = getActivity().getString(R.string.action_click);
        String actionName = getActivity().getString(R.string.click_launch_podcast_episode);
        mStatsManager.trackUserAction(counterName, actionType, actionName);
    }

    @Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		// Kept hidden until the first check reads the queue's storage flag.
		mStorageMessage.setVisibility(View.GONE);
		attemptSetup();
	}

	@Override
	protected void onClientConnected() {
		super.onClientConnected();
		attemptSetup();
	}
	
	/**
	 * Called from onViewCreated, onClientConnected and setTaskHandler, so setup runs whichever of
	 * the three arrives last. Each call that finds all three present builds a fresh adapter.
	 */
	private void attemptSetup() {
		if(mListView != null && mDownloadQueueHelper.isConnected() && mTaskHandler != null) {
			setup();
		}
	}

	private void setup() {
        mQueueAdapter = new QueueAdapter(getActivity().getApplicationContext(), mTaskHandler, mDownloadQueueHelper);
		mQueueAdapter.setOnRetryClickedListener(mRetryClickedListener);
        mQueueAdapter.setChangeCheckboxListener(new QueueAdapter.ChangeCheckboxListener() {
            @Override
            public void onCheckChanged(int position) {
                // A row checkbox flips the list's checked state at that position, the same as a
                // long press.
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
            }
        });
		if(mDownloadsEnabledToggleView != null) {
			mDownloadsEnabledToggleView.setDownloadQueueHelper(mDownloadQueueHelper);
		}
		
		mListView.setAdapter(mQueueAdapter);
		
		mSetup = true;
        startPollingForUpdatesIfActive();
		checkDownloadStateChanged();
	}

    private void checkDownloadStateChanged() {
    	// Only returns early before setup while a poll is pending; once set up, every call goes
    	// through.
    	if(!mSetup && mHandler.hasMessages(MSG_DATASET_CHANGED_PERIODIC)) {
        	return;
        }
    	// Cleared on each poll; the slide-out below sets it again if any visible row animates.
    	mAnimating = false;
        // Completed downloads are taken from the rows shown now, before mDownloads is refreshed.
        // The adapter still holds the old rows, so their positions stay valid for the slide-out.
        List<Download> completedDownloads = getCompletedDownloads();
    	updateDownloadsList();
        if(!completedDownloads.isEmpty()) {
            slideOutCompletedDownloads(completedDownloads);
        }
        else {
        	updateListView();
			// The fade-in starts only when the message first becomes visible, so later polls on an
			// empty queue do not restart it.
			if(mDownloads.size() == 0) {
		    	if(mQueueEmptyMessage.getVisibility() != View.VISIBLE) {
					mQueueEmptyMessage.setVisibility(View.VISIBLE);
					mQueueEmptyMessage.startAnimation(new FadeInAnim());
		    	}
        	}
        	else {
        		mQueueEmptyMessage.setVisibility(View.GONE);
        	}
        }

		Metadata queueMetadata = getClient().getMetadata();
		// A queue without the storage key is treated as having enough storage; updateListView uses
		// the same rule.
		boolean isSufficientStorage = !queueMetadata.keySet().contains("queue_sufficient_storage") ||
				queueMetadata.getBoolean("queue_sufficient_storage");

        if(isSufficientStorage) {
        	mStorageMessage.setVisibility(View.GONE);
        }
        else {
        	mStorageMessage.setVisibility(View.VISIBLE);
        }
	}


    /**
     * Rebuilds mDownloads from the client's queued downloads, minus those in REMOVE_PENDING or
     * REMOVED, and returns a copy of the previous list.
     */
    private List<Download> updateDownloadsList() {
        List<Download> oldDownloads = new ArrayList<Download>(mDownloads);
        mDownloads = DownloadAdapterHelper.getQueuedDownloads(new ArrayList<Download>(),getClient());
        mDownloads.removeAll(getDownloadsWithState(mDownloads, DownloadState.REMOVE_PENDING));
        mDownloads.removeAll(getDownloadsWithState(mDownloads, DownloadState.REMOVED));
        return oldDownloads;
    }

    private void fadeOutCancelledDownloads(ActionMode mode) {
        // Polling stays off so no refresh rebinds rows mid-fade; slideList's completion callback
        // restarts it.
        stopPollingForUpdates();
        // Ids and positions are walked together, skipping false entries. For example, positions
        // {2:true, 5:false, 7:true} give checked indexes 0 and 1, two ids, and row 7 as the last
        // animation.
        long[] downloadIds = mListView.getCheckedItemIds();
		SparseBooleanArray positions = mListView.getCheckedItemPositions();
        boolean animated = false;
        int checkedIndex = 0;
        for (int i = 0; i < positions.size(); i++) {
            if (!positions.valueAt(i)) {
                continue;
            }
            final int currentPosition = checkedIndex++;
            final boolean lastAnimation = currentPosition == downloadIds.length - 1;
            // The child index is the list position minus the first visible position; rows scrolled
            // off screen give null and are removed without animating.
            final View view = mListView.getChildAt(positions.keyAt(i) - mListView.getFirstVisiblePosition());
            // downloadIds and the checked entries of positions are read in step, so this relies on
            // both arrays listing the checked items in the same order.
            final Download download = getDownloadWithItemId(downloadIds[currentPosition], mDownloads);
            if(download != null) {
                // Removal is requested at once; the fade is only visual.
                getClient().removeDownload(download.getMediaId());
            }

			if(view != null) {
				final boolean isLastAnimation = lastAnimation;
                view.animate().alpha(0).setDuration(FADE_OUT_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
						// Alpha is restored because the row view is reused after the list
						// refreshes.
						view.setAlpha(1.0f);
						// Only the last checked row's animation triggers the refresh and slide, so
						// the list changes after the final fade ends.
						if(isLastAnimation) {
							updateUI();
						}
                    }
                });
                if(lastAnimation) {
                    animated = true;
                }
            }
			else {
				Log.e(TAG, "Could not animate view because view is null");
			}
        }
        // If the last checked row had no view, nothing will call updateUI later, so it runs
        // immediately.
        if(!animated) {
        	updateUI();
        }
    }

    /**
     * Re-reads the queue, then animates the list into its new layout.
     */
    private void updateUI() {
        updateDownloadsList();
        slideList();
    }

	/**
	 * Only completed rows between the first and last visible positions animate. The first one to
	 * finish triggers the list slide; with none visible, the slide runs straight away.
	 */
	private void slideOutCompletedDownloads(List<Download> downloads) {
		stopPollingForUpdates();
		int[] downloadPositions = getDownloadPositionsInList(downloads);
        boolean animated = false;
		for(int i = 0; i < downloadPositions.length; i++) {
			if(downloadPositions[i] >= mListView.getFirstVisiblePosition() &&
			   downloadPositions[i] <= mListView.getLastVisiblePosition()) {
                final boolean firstAnimation = !animated;
				mAnimating = true;
				final View view = mListView.getChildAt(downloadPositions[i] - mListView.getFirstVisiblePosition());
				// Each row slides right by its own width while fading out.
				view.animate().alpha(0).translationX(view.getWidth()).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mAnimating = false;
						view.setAlpha(1.0f);
						view.setTranslationX(0);
						// Every animation captures its own flag, and only the first started has it
						// set.
						if(firstAnimation) {
							slideList();
						}
					}
				});
                animated = true;
			}
		}
        if(!animated) {
        	slideList();
        }
	}

	/**
	 * Matches each download's mediaId hash against the adapter's item ids; a download with no
	 * match keeps the default position 0.
	 */
	private int[] getDownloadPositionsInList(List<Download> downloads) {
		int[] downloadPositions = new int[downloads.size()];
		for(int i = 0; i < downloads.size(); i++) {
			long downloadId = downloads.get(i).getMediaId().hashCode();
			for(int j = 0; j < mListView.getCount(); j++) {
				if(downloadId == mListView.getAdapter().getItemId(j)) {
					downloadPositions[i] = j;
					break;
				}
			}
		}
		return downloadPositions;
	}

	/**
	 * The callback refreshes the adapter from mDownloads when the helper asks, and restarts
	 * polling once the slide completes.
	 */
	private void slideList() {
		stopPollingForUpdates();
		ListViewSlideHelper.slideListView(mListView, MOVE_DURATION, new ListViewSlideHelper.SlideCallback() {
            @Override
            public void updateListView() {
                QueueFragment.this.updateListView();
            }

            @Override
            public void onAnimationCompleted() {
                startPollingForUpdatesIfActive();
            }
        });
	}
    
    /**
     * The listener is registered before removeDownload so the REMOVED state change cannot be
     * missed. It matches on mediaId, unregisters itself, and re-adds the saved descriptor on
     * mHandler's thread. The download is then moved to index 0.
     */
    private void onRetryDownload(final Download download) {
    	final DownloadQueueClient client = mDownloadQueueHelper.getClient();
		final String mediaId = download.getMediaId();
		final DownloadDescriptor desc = DownloadAgentUtils.createDownloadDescriptor(download);
    	// The retry count is cleared so the re-added download does not carry the earlier error
    	// count.
    	desc.getMetadata().set("error_retry_count", null);
    	client.addListener(new DownloadQueueClientListenerAdapter() {
    		@Override 
    		public void onDownloadStateChanged(Download download) {
    			if(download.getMediaId().equals(mediaId) && download.getState() == DownloadState.REMOVED) {
                    client.removeListener(this);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            client.addDownload(desc);
                            client.moveDownload(mediaId, 0);
                            startPollingForUpdatesIfActive();
                        }
                    });
    			}
    		}
		});
        // Polling pauses until the re-added download is in place.
        stopPollingForUpdates();
    	client.removeDownload(mediaId);
    }
    	
	/**
	 * Passes the current rows and the storage flag to the adapter, which redraws them.
	 */
	private void updateListView() {
		Metadata queueMetadata = getClient().getMetadata();
		boolean isSufficientStorage = !queueMetadata.keySet().contains("queue_sufficient_storage") ||
                queueMetadata.getBoolean("queue_sufficient_storage");

		mQueueAdapter.updateDownloads(mDownloads, isSufficientStorage);
	}
   
	/**
	 * Supplies one of the three prerequisites for setup.
	 */
	public void setTaskHandler(ModelProviderBgTaskQueueHandler taskQueueHandler) {
		mTaskHandler = taskQueueHandler;
		attemptSetup();
	}

	private void stopPollingForUpdates() {
		mHandler.removeMessages(MSG_DATASET_CHANGED_PERIODIC);
	}

	/**
	 * At most one poll message is pending at a time, and none is queued while inactive; the first
	 * check runs without delay.
	 */
	private void startPollingForUpdatesIfActive() {
		if(!mHandler.hasMessages(MSG_DATASET_CHANGED_PERIODIC) && mActive) {
			mHandler.sendEmptyMessage(MSG_DATASET_CHANGED_PERIODIC);
		}
	}

    /**
     * Completed downloads reported by the client, limited to those in mDownloads.
     */
    private List<Download> getCompletedDownloads() {
        List<Download> completeDownloads = getCompletedDownloads(new ArrayList<Download>(), getClient());
        return downloadIntersect(mDownloads, completeDownloads);
    }

    /**
     * Matches by mediaId and keeps objects from the first list in its order, each at most once.
     */
    private List<Download> downloadIntersect(List<Download> downloads1, List<Download> downloads2) {
        List<Download> intersect = new ArrayList<Download>();
        for(Download download1 : downloads1) {
            for(Download download2 : downloads2) {
                if(download1.getMediaId().equals(download2.getMediaId())) {
                    intersect.add(download1);
                    break;
                }
            }
        }
        return intersect;
    }

    /**
     * Clears result, then fills it with the completed downloads from the iterable.
     */
    private List<Download> getCompletedDownloads(List<Download> result, Iterable<Download> downloads) {
		result.clear();
		for (Download download : downloads) {
			if (download.isCompleted()) {
				result.add(download);
			}
		}
		return result;
	}

    private List<Download> getDownloadsWithState(List<Download> downloads, DownloadState state) {
    	List<Download> result = new ArrayList<Download>();
    	for(Download download : downloads) {
    		if(download.getState() == state) {
    			result.add(download);
    		}
    	}
    	return result;
    }
    
    private void removeDownloads(long[] downloadIds) {
    	for(long downloadId : downloadIds) {
    		Download download = getDownloadWithItemId(downloadId, mDownloads);
            if(download != null) {
                getClient().removeDownload(download.getMediaId());
            }
    	}
    }
    
    /**
     * Returns the first download whose mediaId hash equals the item id, or null if none matches.
     */
    private Download getDownloadWithItemId(long itemId, List<Download> downloads) {
        Download rtn = null;
        for (Download download : downloads) {
            if (download.getMediaId().hashCode() == itemId) {
                rtn = download;
                break;
            }
        }

        return rtn;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && mStatsManager != null) {
            sendStatsPageView();
        }
    }

    private void sendStatsPageView() {
        mStatsManager.trackView(getActivity().getString(R.string.radio_downloadqueue_page));
    }
}
