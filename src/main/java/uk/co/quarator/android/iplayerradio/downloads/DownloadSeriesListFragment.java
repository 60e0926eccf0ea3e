/*
 * Shows the completed downloads of one podcast series in a ListView, with multi-select deletion
 * and animated refreshes. Setup needs three things: the list view, the podcast title and a
 * connected queue client. attemptSetup is called from setPodcastTitle, onViewCreated and
 * onClientConnected, so whichever of these arrives last triggers setup. Queue-client callbacks
 * post one delayed message, which batches changes into a single updateList call; that call reloads
 * mDownloads inside a slide animation. The animating and updateRequestedDuringAnimate flags
 * serialize refreshes, and deletions fade out visible rows before sliding; the queue listener is
 * only registered between onStart and onStop.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import co.uk.miraria.downloader.Download;
import co.uk.miraria.downloader.queue.client.DownloadQueueClientListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.downloads.DownloadAgentUtils.IDownloadStack;
import uk.co.quarator.android.iplayerradio.downloads.ListViewSlideHelper.SlideCallback;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.ListViewUtils;
import uk.co.quarator.android.iplayerradio.util.Network;
import uk.co.quarator.android.iplayerradio.view.CheckableImageView.OnCheckboxCheckedListener;

public class DownloadSeriesListFragment extends DownloadQueueClientFragment {

    private static final String TAG = DownloadSeriesListFragment.class.getName();
    /**
     * Message code handled by mHandler; senders check hasMessages first, so at most one is pending
     * at a time.
     */
    private static final int MSG_LIST_CHANGED = 0;
    /**
     * Delay in milliseconds before a refresh runs; every change reported within 300 ms of the
     * first one is folded into that single refresh.
     */
    private static final long BATCH_MSG_LIST_CHANGED_DURATION = 300;
    /**
     * Duration in milliseconds handed to ListViewSlideHelper for each list slide.
     */
    private static final long MOVE_DURATION = 400l;
    /**
     * Duration in milliseconds of the fade applied to each visible row being deleted.
     */
    private static final int FADE_OUT_DURATION = 400;

    private StatsManager mStatsManager;
    private Network networkUtil;

    private String mPodcastTitle;
    private DownloadListAdapter mAdapter;
    /**
     * Groups downloads into stacks by their podcast_title metadata; passed with mComparator to
     * getCompletedDownloadStack on every reload.
     */
    private DownloadSeriesStackRelation mStackRelation = new DownloadSeriesStackRelation();
    private Comparator<Download> mComparator = new DownloadPubDateComparator();
    /**
     * Current stacks for this series; replaced on each updateDownloads and pushed to the adapter
     * inside the slide callback.
     */
    private List<IDownloadStack> mDownloads;
    private Handler mHandler;
    private DownloadQueueClientListener mDownloadQueueClientListener;
    private ListView mListView;
    /**
     * Non-null only while the contextual multi-select bar is shown: set in onCreateActionMode and
     * cleared in onDestroyActionMode.
     */
    private ActionMode mActionMode;
    private OnListBecameEmptyListener mOnListBecameEmptyListener = null;
    /**
     * True from the start of a fade or slide until onAnimationCompleted; while set, updateList
     * defers instead of starting another slide.
     */
    private boolean animating;

    /**
     * Records a refresh that arrived mid-animation, so onAnimationCompleted runs exactly one more
     * updateList.
     */
    private boolean updateRequestedDuringAnimate;

    /**
     * Can come before or after view creation and client connection; each call made while all three
     * preconditions hold runs setup again and builds a new adapter.
     */
    public void setPodcastTitle(String podcastTitle) {
        mPodcastTitle = podcastTitle;
        attemptSetup();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStatsManager = StatsManager.getInstance(getActivity()
                .getApplicationContext());
        networkUtil = new Network(getActivity());

        mDownloads = new ArrayList<IDownloadStack>();
        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // updateList runs there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_LIST_CHANGED:
                    updateList();
                    break;
                default:
                    break;
                }
            }
        };

        mDownloadQueueClientListener = new DownloadQueueClientListenerAdapter() {

            @Override
            public void onDownloadsChanged() {
                // Checking for a pending message first keeps a burst of change callbacks from
                // queuing more than one refresh.
                if (!mHandler.hasMessages(MSG_LIST_CHANGED)) {
                    mHandler.sendEmptyMessageDelayed(MSG_LIST_CHANGED,
                            BATCH_MSG_LIST_CHANGED_DURATION);
                }
            }

            @Override
            public void onDownloadStateChanged(Download download) {
                // State changes are filtered to this series by podcast_title; while mPodcastTitle
                // is null, every state change is ignored.
                if (mPodcastTitle != null
                        && mPodcastTitle.equals(download.getMetadata()
                                .getString("podcast_title"))) {
                    if (!mHandler.hasMessages(MSG_LIST_CHANGED)) {
                        mHandler.sendEmptyMessageDelayed(MSG_LIST_CHANGED,
                                BATCH_MSG_LIST_CHANGED_DURATION);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_series_list_fragment,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.list_view);
        attemptSetup();
    }

    @Override
    protected void onClientConnected() {
        super.onClientConnected();
        attemptSetup();
    }

    private void attemptSetup() {
        // mDownloadQueueHelper comes from the superclass; setup only runs once the title, view and
        // connection are all present.
        if (mListView != null && mPodcastTitle != null
                && mDownloadQueueHelper.isConnected()) {
            mListView.setOnItemClickListener(mOnEpisodeClickedListener);
            setup();
        }
    }

    private OnItemClickListener mOnEpisodeClickedListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id) {
            onEpisodeClicked(position);
        }
    };

    /**
     * After a refused deletion, clearChoices has unchecked the playing row; this puts its check
     * back once the list has been rebuilt.
     */
    private void setPlayingDownloadChecked() {
        int p = getCurrentlyPlayingPosition();
        if (p != -1) {
            mListView.setItemChecked(p, true);
        }
    }

    private boolean inActionMode() {
        return mActionMode != null;
    }

    /**
     * Loads the data before creating the adapter so the first render has rows. The row checkbox
     * and a long press both flip the row's checked state, and checked-state changes are reported
     * to the MultiChoiceModeListener below.
     */
    private void setup() {
        updateDownloads();
        this.mAdapter = new DownloadListAdapter(getActivity()
                .getApplicationContext(), mDownloads);
        mListView.setAdapter(mAdapter);
        mAdapter
                .setOnCheckboxCheckChangedListener(new OnCheckboxCheckedListener() {

                    @Override
                    public void onCheckChanged(int position) {
                        mListView.setItemChecked(position,
                                !mListView.isItemChecked(position));
                    }

                });
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                mListView.setItemChecked(position,
                        !mListView.isItemChecked(position));
                return true;
            }
        });
        mListView.setMultiChoiceModeListener(new MultiChoiceModeListener() {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mActionMode = mode;
                getActivity().getMenuInflater().inflate(
                        R.menu.downloads_queue_modal, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The action bar title shows how many rows are checked; this runs again on every
                // mode.invalidate.
                mode.setTitle(String.valueOf(mListView.getCheckedItemCount()));

                MenuItem selectAllMenuItem = null;
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getItemId() == R.id.action_select_all) {
                        selectAllMenuItem = item;
                    }
                }
                // Select-all is disabled once every enabled row is already checked.
                selectAllMenuItem
                        .setEnabled(!ListViewUtils.allEnabledChecked(mListView));
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {
                case R.id.action_remove:
                    handled = true;
                    // These ids are compared in removeDownloads against the hash code of each
                    // download's audio file URL.
                    long[] itemIds = mListView.getCheckedItemIds();

                    // A value of -1 means none of the checked items is the episode currently
                    // playing.
                    mCurrentlyPlayingItemId = getCurrentlyPlayingPodcast(itemIds);
                    // Counts as delete-all only when every enabled row is checked and more than
                    // one id is selected; a single checked row counts as a single delete.
                    if (ListViewUtils.allEnabledChecked(mListView)
                            && (itemIds.length > 1 )) {
                        sendStatsDeleteAllPodcastsClick();
                    } else {
                        sendStatsDeletePodcastClick();
                    }
                    removeDownloads(itemIds);
                    mListView.clearChoices();

                    // When the playing episode was selected, the other rows are still removed, but
                    // the mode stays open and onAnimationCompleted re-checks the playing row. The
                    // early return skips mode.finish.
                    if (mCurrentlyPlayingItemId != -1) {
                        mShouldRecheckPlayingPodcast = true;
                        Toast toast = Toast.makeText(getActivity(),
                                R.string.cannot_delete_episode_whilst_playing,
                                Toast.LENGTH_SHORT);
                        int y = getActivity().getResources()
                                .getDimensionPixelOffset(R.dimen.min_hit_size);
                        toast.setGravity(Gravity.TOP, 0, y);
                        toast.show();
                        return handled;
                    }

                    // Nothing playing was selected, so no re-check is needed and the contextual
                    // bar closes.
                    mShouldRecheckPlayingPodcast = false;
                    mode.finish();
                    break;
                case R.id.action_select_all:
                    handled = true;

                    // Iterates list positions between headers and footers, shifting by the header
                    // count to index the adapter. Example: with one header and three items, i runs
                    // 1..3 and checks adapter rows 0..2, leaving disabled rows unchecked.
                    for (int i = mListView.getHeaderViewsCount(); i < mListView
                            .getCount() - mListView.getFooterViewsCount(); i++) {

                        mListView.setItemChecked(i, mAdapter
                                .isEnabled(i - mListView.getHeaderViewsCount()));
                    }
                    // Re-runs onPrepareActionMode to refresh the count and the select-all state.
                    mode.invalidate();
                    break;
                default:
                    break;
                }

                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                    long id, boolean checked) {
                // Every single check change refreshes the title count and the select-all state.
                mode.invalidate();
            }
        });
    }

    /**
     * Reports the page state (online or offline, from networkUtil), the click type and the
     * delete-podcast path to StatsManager. The two methods below differ only in their click path
     * string.
     */
    private void sendStatsDeletePodcastClick() {
        String menuState = getActivity().getString(
                R.string.radio_mydownloads_page_online);
        if (networkUtil.isOnline()) {
            menuState = getActivity().getString(
                    R.string.radio_mydownloads_page_online);
        } else {
            menuState = getActivity().getString(
                    R.string.radio_mydownloads_page_offline);
        }
        String clickType = getActivity().getString(R.string.action_click);
        String clickPath = getActivity().getString(
                R.string.click_delete_podcast);
        mStatsManager.trackUserAction(menuState, clickType, clickPath);
    }

    private void sendStatsDeleteAllPodcastsClick() {
        String menuState = getActivity().getString(
                R.string.radio_mydownloads_page_online);
        if (networkUtil.isOnline()) {
            menuState = getActivity().getString(
                    R.string.radio_mydownloads_page_online);
        } else {
            menuState = getActivity().getString(
                    R.string.radio_mydownloads_page_offline);
        }
        String clickType = getActivity().getString(R.string.action_click);
        String clickPath = getActivity().getString(
                R.string.click_delete_all_podcasts);
        mStatsManager.trackUserAction(menuState, clickType, clickPath);
    }

    private void sendStatsLaunchPodcastEpisodeClick() {
        String menuState = getActivity().getString(
                R.string.radio_mydownloads_page_online);
        if (networkUtil.isOnline()) {
            menuState = getActivity().getString(
                    R.string.radio_mydownloads_page_online);
        } else {
            menuState = getActivity().getString(
                    R.string.radio_mydownloads_page_offline);
        }
        String clickType = getActivity().getString(R.string.action_click);
        String clickPath = getActivity().getString(
                R.string.click_launch_podcast_episode);
        mStatsManager.trackUserAction(menuState, clickType, clickPath);
    }

    /**
     * Only stacks holding exactly one download are considered. A stack is deleted when its audio
     * URL hash matches a checked id that is not the playing item. Example: with ids {A, P} where P
     * is playing, only A's download is deleted and faded out.
     */
    protected void removeDownloads(long[] itemIds) {
        List<IDownloadStack> removeDownloadStacks = new ArrayList<IDownloadStack>();
        for (IDownloadStack downloadStack : mDownloads) {
            if (downloadStack.size() == 1) {
                Download download = downloadStack.getPrimaryDownload();
                int episodeHashCode = download.getAssetById(
                        DownloadAssetKeys.audio_file.name()).getUrl()
                        .hashCode();
                for (long itemId : itemIds) {
                    if ((itemId == episodeHashCode)
                            && (itemId != mCurrentlyPlayingItemId)) {
                        removeDownload(download);
                        removeDownloadStacks.add(downloadStack);
                    }
                }
            }
        }

        fadeOutCancelledDownloads(removeDownloadStacks);
    }

    /**
     * Deletes the stored file first, then removes the entry from the queue client by media id.
     */
    private void removeDownload(Download download) {
        DownloadAgentUtils.deleteDownloadFromFileSystem(download);
        getClient().removeDownload(download.getMediaId());
    }

    /**
     * When idle, clears any pending flag and starts a slide; otherwise marks a pending refresh for
     * onAnimationCompleted.
     */
    private void updateList() {
        if (!animating) {
            animating = true;
            updateRequestedDuringAnimate = false;
            slideList();
        } else {
            updateRequestedDuringAnimate = true;
        }
    }
    
    /**
     * The helper calls updateListView to swap the data during the slide, then
     * onAnimationCompleted.
     */
    private void slideList() {
        ListViewSlideHelper.slideListView(mListView, MOVE_DURATION,
                new SlideCallback() {

                    @Override
                    public void updateListView() {
                        updateDownloads();
                        if (mAdapter != null) {
                            mAdapter.updateDownloads(mDownloads);
                        }
                    }

                    @Override
                    public void onAnimationCompleted() {
                        // The empty callback fires only when a reload leaves no stacks.
                        if (mOnListBecameEmptyListener != null
                                && mDownloads.size() == 0) {
                            mOnListBecameEmptyListener.onListBecameEmpty();
                        }
                        // animating is cleared before the pending refresh runs, so that updateList
                        // can start a new slide rather than defer again.
                        animating = false;
                        if (updateRequestedDuringAnimate) {
                            updateList();
                        }
                        if (mShouldRecheckPlayingPodcast) {
                            setPlayingDownloadChecked();
                        }
                    }
                });
    }

    /**
     * Reflects the last reload, not the adapter's current contents.
     */
    public int getDownloadCount() {
        return this.mDownloads.size();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is active only while the fragment is started; onStop removes it.
        getClient().addListener(mDownloadQueueClientListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Also stops the adapter's async work and closes any open contextual bar, so the selection
        // does not survive stopping.
        getClient().removeListener(mDownloadQueueClientListener);
        if (mAdapter != null) {
            mAdapter.stopAsyncTasks();
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh so that updateList does not run after destroy.
        mHandler.removeMessages(MSG_LIST_CHANGED);
    }

    /**
     * With no client or no title, mDownloads is left unchanged; otherwise it is rebuilt from the
     * client's completed downloads for this series.
     */
    private void updateDownloads() {
        if (getClient() != null && mPodcastTitle != null) {
            mDownloads = DownloadAgentUtils.getCompletedDownloadStack(mDownloads, mPodcastTitle,
                    mStackRelation, mComparator, getClient()
                    );
        }
    }

    /**
     * Scans every adapter row for the playing item id. Returns the last matching adapter position,
     * or -1 when no row matches.
     */
    private int getCurrentlyPlayingPosition() {
        int position = -1;
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            if (mListView.getAdapter().getItemId(i) == mCurrentlyPlayingItemId) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Records the stat, then opens the episode activity for the stack's primary download.
     */
    protected void onEpisodeClicked(int position) {
        sendStatsLaunchPodcastEpisodeClick();

        IDownloadStack stack = mAdapter.getItem(position);
        Download downlaod = stack.getPrimaryDownload();
        super.launchPodcastEpisodeActivity(downlaod);
    }

    public interface OnListBecameEmptyListener {
        public void onListBecameEmpty();
    }

    public void setOnListBecameEmptyListener(
            OnListBecameEmptyListener onListBecameEmptyListener) {
        this.mOnListBecameEmptyListener = onListBecameEmptyListener;
    }
    
    /**
     * Sets animating first, so that queue refreshes caused by the deletions wait until the slide
     * ends. Only rows between the first and last visible positions fade. The first fade's end
     * triggers the single slide; if no row is visible, the slide runs at once. Example: with
     * removed positions 2 and 9 and rows 0..6 visible, only row 2 fades.
     */
    private void fadeOutCancelledDownloads(List<IDownloadStack> cancelledDownloadStacks) {
        animating = true;
        int[] cancelledDownloadPositions = getDownloadPositionsInList(cancelledDownloadStacks); 
        
        boolean animated = false;
        
        for (int i=0; i < cancelledDownloadPositions.length; i++) {
            if ((cancelledDownloadPositions[i] >=  mListView.getFirstVisiblePosition()) &&
                 (cancelledDownloadPositions[i] <=  mListView.getLastVisiblePosition())) {
                
                final boolean firstAnimation = !animated;
                // The child index is relative to the first visible position, because ListView only
                // holds views for rows on screen.
                final View view = ((ListView)mListView).getChildAt((cancelledDownloadPositions[i] -  mListView.getFirstVisiblePosition()));
                
                view.animate()
                    .alpha(0)
                    .setDuration(FADE_OUT_DURATION)
                    .setListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        
                        // Opacity is restored because the row view is reused for other items after
                        // the slide.
                        view.setAlpha(1);
                        
                        if (firstAnimation) {
                            slideList();
                        }
                    }
                });
                animated = true;
            }
        }
        
        if (!animated) {
            slideList();
        }
    }
    
    /**
     * Maps each stack to its list position by matching the audio URL hash against item ids. A
     * stack with no matching row leaves 0 at its index.
     */
    private int[] getDownloadPositionsInList(List<IDownloadStack> downloads) {
        int[] downloadPositions = new int[downloads.size()];

        for (int i = 0; i < downloads.size(); i++) {
            long id = (long) downloads.get(i).getPrimaryDownload()
                    .getAssetById(DownloadAssetKeys.audio_file.name()).getUrl()
                    .hashCode();
            for (int j = 0; j < mListView.getCount(); j++) {
                if (id == mListView.getAdapter().getItemId(j)) {
                    downloadPositions[i] = j;
                    break;
                }
            }
        }

        return downloadPositions;
    }

}
