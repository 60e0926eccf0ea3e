/*
 * Keeps a sorted list of download queue items, binds it to a download queue view, and updates that
 * list as download events arrive. reloadDownloads fetches all downloads from the download services
 * and sorts them by the current order. It passes the result to the play-all controller and to the
 * view's counts, and rows are drawn on demand through the TopLevelBinder's bind listener. The
 * shared state is the downloads list, the sortOrder and the storageFull and incompleteShown flags
 * that pick the view's loading or empty state. bindView must run before anything that calls
 * getView, and the public event callbacks check hasView first. Taps and sort choices become
 * messages on the message bus.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.downloads;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.NetworkChecker;
import uk.co.quarator.android.iplayerradiov2.downloads.enough.DownloadDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent.Reason;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadQueueItem.DownloadStatus;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.downloads.DownloadServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.DownloadsSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.OpenModalMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationSearchMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DownloadCellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DownloadCellBinder.DownloadStrings;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.ImageLookup;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.MetadataProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.ProgressProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.TopLevelBinder.StatsActionListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.EntryList;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging.EntryList.Item;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playall.PlayAllController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.LoadingView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download.DownloadQueueView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView.BindViewListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView.ScrollListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView.SettingsClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class DownloadsViewController extends BaseViewController
{
    /**
     * Tag passed to Logger.warn when a retry is attempted on an item type that cannot be retried.
     */
    private static final String logTag = "uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.g.g";

    private final NetworkChecker connectivityStatus;
    private final MessageHandler messageBus;
    private final DownloadServices downloadServices;
    private final TopLevelBinder<DownloadQueueItem> listAdapter;
    private final Dependencies viewControllerContext;
    private SettingsReader application;
    private DownloadStrings viewFactory;
    private PlayAllController<DownloadQueueItem> playAllController;

    /**
     * Rows currently shown, in display order. It is replaced on each reload and edited in place by
     * moves and removals, and it starts empty so index lookups before the first reload find
     * nothing.
     */
    private List<DownloadQueueItem> downloads = Collections.emptyList();
    /**
     * Set from shouldShowIncomplete; together with storageFull it decides which state
     * updateEmptyState puts the view in.
     */
    private boolean incompleteShown;
    private boolean storageFull;
    /**
     * Used only until setupSortCells reads the saved sort setting.
     */
    private DownloadsSortOrder sortOrder = DownloadsSortOrder.DATE_ADDED;

    public DownloadsViewController(final Dependencies dependencies, MessageHandler messageHandler, NetworkChecker connectivityStatus, SettingsReader application, DownloadStrings viewFactory, StatsReporter statsReporter)
    {
        this.viewControllerContext = dependencies;
        this.messageBus = messageHandler;
        this.connectivityStatus = connectivityStatus;
        this.application = application;
        this.viewFactory = viewFactory;
        this.downloadServices = viewControllerContext.getModelServices().getDownloadServices();

        // Worked out here so updateEmptyState has a value at bind time, before any download event
        // has arrived.
        incompleteShown = shouldShowIncomplete();


        // Given the sorted list after every change, so its play-all queue matches the rows on
        // screen.
        playAllController = new PlayAllController<DownloadQueueItem>(dependencies, messageBus,
                new PlayQueueContextImpl(viewFactory.expiryText(), new DownloadsSelectedMsg(), PlayQueueType.PLAYALL, false));
        // Draws each row; the anonymous providers supply the tap handler, a per-item image state
        // key, playback progress and the row's action menu.
        listAdapter = new TopLevelBinder<DownloadQueueItem>(
                new DownloadCellBinder(viewFactory, downloadServices),
                new DownloadThumbnailTasks(dependencies),
                new StatsActionListener<DownloadQueueItem>() {
                    @Override
                    public void onStatsClicked(DownloadQueueItem item) {
                        openDownload(item);
                    }
                },
                dependencies.getUiDelegate(),
                new ImageLookup<DownloadQueueItem>() {
                    @Override
                    public ControllerStateKey imageFor(DownloadQueueItem item) {
                        // getClass() here is the anonymous ImageLookup class, so the key is unique
                        // per item id within this lookup.
                        return new ControllerStateKey(getClass(), item.getUniqueId());
                    }
                }, new ProgressProvider<DownloadQueueItem>() {
                    @Override
                    public Progress progressFor(DownloadQueueItem item) {
                        // Progress is looked up by the item id by default. Podcasts and DRM
                        // streams use an id taken from their own detail wrappers, and every other
                        // type keeps the item id.
                        String id = item.getItemId();
                        switch (item.getType()) {
                        case Podcast:
                            id = new DownloadedEpisodeDetails(item).toPodcastEpisode().getId();
                            break;
                        case DrmStream:
                            id = new DownloadItemReader(item).getId();
                            break;
                        }
                        return dependencies.getPlaybackStateService().getProgress(id);
                    }
                }, new MetadataProvider<DownloadQueueItem>() {
                    @Override
                    public EntryList metadataFor(DownloadQueueItem item) {
                        return createDownloadActions(item);
                    }
                }, statsReporter);
    }


    @Override
    public void onViewInflated(Object view)
    {
        // The inflated view must be a DownloadQueueView, otherwise the cast throws.
        bindView((DownloadQueueView) view);
    }

    /**
     * The base class registers the view first so getView works in reloadDownloads. Listeners and
     * sort cells are set up before the reload, so the first load already uses the saved sort
     * order.
     */
    public void bindView(final DownloadQueueView downloadQueueView)
    {
        super.onViewInflated(downloadQueueView);
        bindListeners(downloadQueueView);
        updateEmptyState(downloadQueueView);
        downloadQueueView.setScrollListener(new ScrollListener(){
            @Override
            public void onScrolled(int index)
            {
                // Each scroll position is forwarded to the bus as an IndexSelectedMsg.
                messageBus.handle(new IndexSelectedMsg(index));
            }
        });
        playAllController.bindView(downloadQueueView);
        reloadDownloads();
    }

    @Override
    public void onViewDestroyed()
    {
        playAllController.onViewDestroyed();
        super.onViewDestroyed();
    }

    /**
     * storageFull takes priority over incompleteShown: if both are true, only showLoading is
     * called. If neither is true, the loading state is hidden.
     */
    private void updateEmptyState(DownloadQueueView downloadQueueView)
    {
        if(storageFull)
        {
            downloadQueueView.showLoading();
        }
        else if(incompleteShown)
        {
            downloadQueueView.showEmpty();
        }
        else
        {
            downloadQueueView.hideLoading();
        }
    }

    private void bindListeners(DownloadQueueView downloadQueueView)
    {
        downloadQueueView.setOnBindViewListener(new BindViewListener<ListScreenView>() {
            @Override
            public void onBindView(ListScreenView listEntryView, ListPositionView listPositionView)
            {
                final int index = listPositionView.getPosition();
                // Positions outside the current list are skipped, so a bind for a row that has
                // since been removed draws nothing.
                if(index < downloads.size() && index >= 0){
                    listAdapter.bind(listEntryView, downloads.get(index), listPositionView);
                }
            }
        });
        downloadQueueView.setNoWifiClickedListener(new TapListener() {
            @Override
            public void onTap() {
                sendMessage(new OpenModalMsg());
            }
        });

        setupSortCells(downloadQueueView);
    }

    private void setupSortCells(DownloadQueueView downloadQueueView){
        // The saved sort order is reread each time listeners are bound, which overrides the
        // default field value.
        sortOrder = application.getDownloadsSort();

        // Each choice posts its message, stores the new order and rebuilds the list in that order.
        final SortSelectionListener sortListener = new SortSelectionListener(){
            @Override
            public void onSortByDateAdded() {
                sendMessage(new SortByDateAddedMessage());
                sortOrder = DownloadsSortOrder.DATE_ADDED;
                reloadDownloads();
            }
            @Override
            public void onSortByAz() {
                sendMessage(new SortByAzMessage());
                sortOrder = DownloadsSortOrder.AZ;
                reloadDownloads();
            }
            @Override
            public void onSortByExpiry() {
                sendMessage(new SortByExpiryMessage());
                sortOrder = DownloadsSortOrder.EXPIRY;
                reloadDownloads();
            }
        };

        SortOption dateAddedSortOption = new SortOption(viewFactory.downloadType(), new SortOption.SortAction() {
            @Override
            public void onSelected() {
                sortListener.onSortByDateAdded();
            }
        });

        SortOption azSortOption = new SortOption(viewFactory.downloadingIconRes(), new SortOption.SortAction() {
            @Override
            public void onSelected() {
                sortListener.onSortByAz();
            }
        });

        // The list order is date added, expiry, then A–Z; getSortIndex must return positions
        // matching this order.
        List<SortOption> sortOptions = Arrays.asList(
                dateAddedSortOption,
                new SortOption(viewFactory.completedIconRes(), new SortOption.SortAction() {
            @Override
            public void onSelected() {
                sortListener.onSortByExpiry();
            }
        }), azSortOption);

        playAllController.setSortOptions(sortOptions);
        playAllController.setSelectedSortIndex(getSortIndex());
        playAllController.setSettingsListener(new SettingsClickListener() {
            @Override
            public void onSettingsClicked() {
                sendMessage(new OpenModalMsg());
            }
        });
    }

    /**
     * Maps sortOrder to its position in sortOptions: AZ gives 2, EXPIRY gives 1, and DATE_ADDED or
     * any other value gives 0.
     */
    private int getSortIndex(){
        switch (sortOrder) {
            case AZ:
                return 2;
            case EXPIRY:
                return 1;
            default:
                return 0;
        }
    }

    private void sendMessage(BaseMessage message){
        messageBus.handle(message);
    }

    private void reloadDownloads()
    {
        // Rebuilds the whole list from the services using the current sort, replacing any in-place
        // edits. It relies on a bound view.
        downloads = DownloadsSorter.sortDownloads(sortOrder, downloadServices.getAllDownloads());
        if(hasDownloads())
        {
            // The current and total counts are both set to the list size, because the whole list
            // is shown.
            playAllController.setItems(downloads);
            ((DownloadQueueView) getView()).setCurrentCount(downloads.size());
            ((DownloadQueueView) getView()).setTotalCount(downloads.size());
        }
        else
        {
            ((DownloadQueueView) getView()).refreshList();
        }
    }

    /**
     * Builds the two-entry action menu for a row: the first entry retries the download, the second
     * hands the view a LoadingView callback pair for this item.
     */
    private EntryList createDownloadActions(final DownloadQueueItem item)
    {
        final EntryList entryList = new EntryList();
        entryList.add(new Item(viewFactory.failedIconRes(), viewFactory.subtitleText(), new TapListener()
        {
            @Override
            public void onTap()
            {
                retryDownload(item);
            }
        }));

        entryList.add(new Item(viewFactory.downloadIconRes(), viewFactory.placeholderText(), new TapListener()
        {
            @Override
            public void onTap()
            {
                ((DownloadQueueView) getView()).setDownloadItem(new LoadingView()
                {
                    @Override
                    public void show() {
                        // show() posts a DownloadIdMsg for the item and removes its row from the
                        // local list straight away.
                        String id = item.getItemId();
                        sendMessage(new DownloadIdMsg(id));
                        onDownloadRemoved(id);
                    }

                    @Override
                    public void hide() {
                        // hide() posts a SearchTextMsg carrying the item id.
                        String programmeId = item.getItemId();
                        sendMessage(new SearchTextMsg(programmeId));
                    }
                });
            }
        }));
        return entryList;
    }

    /**
     * Podcast and EnoughPodcast items open a station search built from their podcast and station
     * ids. DRM streams open the programme by its programme id, and other types do nothing.
     */
    private void openDownload(DownloadQueueItem item)
    {
        switch (item.getType())
        {
        case Podcast:
            sendStationMessage(new DownloadedEpisodeDetails(item));
            break;
        case DrmStream:
            sendProgrammeMessage(item);
            break;
        case EnoughPodcast:
            sendStationMessage(new DownloadDetails(item));
            break;
        }
    }

    /**
     * Podcasts resend their episode details, DRM streams resend their programme id, and an
     * EnoughPodcast only logs a warning.
     */
    private void retryDownload(DownloadQueueItem item)
    {
        switch (item.getType())
        {
        case Podcast:
            sendMessage(new PodcastDownloadMessage(new DownloadedEpisodeDetails(item)));
            break;
        case DrmStream:
            sendMessage(new DrmDownloadMessage(item.getProgrammeId()));
            break;
        case EnoughPodcast:
            Logger.warn(logTag, "Tried to retry an enough podcast, should not be able ot get into this state");
            break;
        }
    }

    private void sendStationMessage(EpisodeDetails item)
    {
        String podcastId = item.getPodcastId();
        StationId stationId = item.getStationId();
        sendMessage(new StationSearchMessage(podcastId, stationId));
    }

    private void sendProgrammeMessage(DownloadQueueItem item)
    {
        String programmeId = item.getProgrammeId();
        sendMessage(new ProgrammeIdMsg(new ProgrammeId(programmeId)));

    }

    public void onDownloadStatusChanged(String id, DownloadEvent event)
    {
        // The flags are recomputed even with no view, so getState saves current values. A later
        // event whose reason is not STORAGE_FULL clears storageFull.
        storageFull = event.getReason() == Reason.STORAGE_FULL;
        incompleteShown = shouldShowIncomplete();

        if(hasView()){
            int index = indexOfDownload(id);
            if(index != -1)
            {
                // The matching row is marked failed in place before its row is refreshed.
                downloads.get(index).markFailed();
            }

            updateEmptyState((DownloadQueueView) getView());
            // A storage-full event is not tied to one row, so no row is refreshed for it.
            if(event.getReason() != Reason.STORAGE_FULL)
            {
                refreshDownloadRow(id);
            }
        }
    }

    public void onDownloadChanged(DownloadQueueItem item)
    {
        if(hasView()){
            refreshDownloadRow(item.getItemId());
            moveDownload(item);
        }
    }

    /**
     * Moves an item from its current row to the row it would hold in a freshly sorted full list.
     * Example: shown [A,B,C], B now sorts last, so from is 1 and to is 2. Removing B gives [A,C],
     * then the new item goes in at index 2, giving [A,C,B].
     */
    private void moveDownload(DownloadQueueItem item) {
        final int from = indexOfDownload(item.getItemId());
        int to = indexOfDownloadInFullList(item.getItemId());

        if(from != -1 && to != -1)
        {
            // The old entry is removed by identity and the passed item is inserted, so the row
            // takes the newer object.
            final DownloadQueueItem downloadQueueItem = downloads.get(from);
            downloads.remove(downloadQueueItem);
            downloads.add(to, item);
            playAllController.setItems(downloads);
            ((DownloadQueueView) getView()).showProgress(from, to);
            ((DownloadQueueView) getView()).onItemsInserted(to);
        }
    }

    /**
     * Linear scan returning the first match, or -1 if none. id must not be null because equals is
     * called on it.
     */
    private int indexOfDownload(String id) {
        int from = -1;
        for (int i = 0; i < downloads.size(); i++) {
            final String s = downloads.get(i).getItemId();
            if(id.equals(s))
            {
                from = i;
                break;
            }
        }
        return from;
    }

    /**
     * Fetches and sorts the full download list on every call, so each move costs a full fetch plus
     * a sort.
     */
    private int indexOfDownloadInFullList(String id) {
        List<DownloadQueueItem> allDownloads = downloadServices.getAllDownloads();
        allDownloads = DownloadsSorter.sortDownloads(sortOrder, allDownloads);
        int to = -1;
        for (int i = 0; i < allDownloads.size(); i++) {
            final String s = allDownloads.get(i).getItemId();
            if(id.equals(s))
            {
                to = i;
                break;
            }
        }
        // Not found in the sorted list: place it at the end of the shown list
        if(to == -1)
        {
            // If the item is absent from the sorted list, the last shown index is used; on an
            // empty list that index is -1, and moveDownload then skips the move.
            to = getLastIndex();
        }
        return to;
    }

    private int getLastIndex() {
        return downloads.size()-1;
    }

    public void onDownloadStarted(DownloadQueueItem item)
    {
        if(hasView()){
            refreshDownloadRow(item.getItemId());
            moveDownload(item);
        }
    }

    public void onDownloadProgress(String id, float progress)
    {
        if(hasView()){
            int index = indexOfDownload(id);
            if(index != -1)
            {
                // The fraction is scaled to a whole percent, truncated; for example 0.427 becomes
                // 42.
                downloads.get(index).setProgress((int)(progress * 100f));
                refreshDownloadRow(id);
            }
        }
    }

    /**
     * Uses the same flag logic as onDownloadStatusChanged, but always refreshes the row, including
     * for storage-full events.
     */
    public void onDownloadStorageChanged(String id, DownloadEvent event)
    {
        storageFull = event.getReason() == Reason.STORAGE_FULL;
        incompleteShown = shouldShowIncomplete();

        if(hasView()){
            updateEmptyState((DownloadQueueView) getView());
            refreshDownloadRow(id);
        }
    }

    private boolean hasIncompleteDownload()
    {
        for (DownloadQueueItem downloadQueueItem : downloadServices.getAllDownloads())
        {
            if(downloadQueueItem.getStatus().equals(DownloadStatus.Incomplete))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when mobile-data downloads are disallowed, a network is available, it is not
     * Wi-Fi, and at least one download has Incomplete status.
     */
    private boolean shouldShowIncomplete()
    {
        boolean isNetworkAvailable = connectivityStatus.isNetworkAvailable();
        boolean isTypeWifi = connectivityStatus.isWifiConnected();
        return !viewControllerContext.getSettings().isDownloadOnMobileAllowed()
                && isNetworkAvailable
                && !isTypeWifi
                && hasIncompleteDownload();
    }

    /**
     * The view is told about the removed index before the play-all controller gets the shorter
     * list. Removing the last row also refreshes the list and hides loading.
     */
    public void onDownloadRemoved(String id)
    {
        if(hasView()){
            int indexToRemove = indexOfDownload(id);
            if(indexToRemove != -1)
            {
                downloads.remove(indexToRemove);
                ((DownloadQueueView) getView()).onItemsRemoved(indexToRemove);
                playAllController.setItems(downloads);
                if(!hasDownloads())
                {
                    ((DownloadQueueView) getView()).refreshList();
                    ((DownloadQueueView) getView()).hideLoading();
                }
            }
        }
    }

    private boolean hasDownloads() {
        return downloads.size() > 0;
    }

    /**
     * A finished download clears both flags and hides the loading state, then redraws that
     * download's row.
     */
    public void onDownloadFinished(String downloadId)
    {
        storageFull = false;
        incompleteShown = false;
        if(hasView())
        {
            ((DownloadQueueView) getView()).hideLoading();
        }
        if(hasView()){
            refreshDownloadRow(downloadId);
        }
    }

    /**
     * Notifies the view at the row's current position through onItemsInserted; ids not in the
     * shown list are ignored.
     */
    private void refreshDownloadRow(String id) {
        int index = indexOfDownload(id);
        if(index != -1)
        {
            ((DownloadQueueView) getView()).onItemsInserted(index);
        }
    }

    /**
     * Every row whose item id equals the playable id's string is notified, so duplicate ids are
     * each notified.
     */
    public void highlightPlayable(PlayableId playableId)
    {
        if(hasView())
        {
            for (int i = 0; i < downloads.size(); i++)
            {
                if(downloads.get(i).getItemId().equals(playableId.stringValue()))
                {
                    ((DownloadQueueView) getView()).onItemsInserted(i);
                }
            }
        }
    }

    /**
     * Only the two flags are restored; the list and sort order are rebuilt when the view is bound.
     */
    @Override
    public void restoreState(Object state)
    {
        if(state!=null){
            ViewState prms = (ViewState) state;
            incompleteShown = prms.incompleteShown;
            storageFull = prms.storageFull;
        }
    }

    @Override
    public Object getState()
    {
        return new ViewState();
    }

    /**
     * Field initialisers copy the outer flags when the snapshot is created, so later changes to
     * the controller do not alter a saved state.
     */
    private class ViewState
    {
        final boolean incompleteShown = DownloadsViewController.this.incompleteShown;
        final boolean storageFull = DownloadsViewController.this.storageFull;

        public ViewState() {}
    }

    /**
     * Retry request for a DRM stream; getDownloadId returns the programme id given to the
     * constructor.
     */
    public static class DrmDownloadMessage extends BaseMessage
    {

        private String programmeId;

        public DrmDownloadMessage(String programmeId)
        {
            this.programmeId = programmeId;
        }

        public String getDownloadId()
        {
            return programmeId;
        }
    }

    /**
     * Retry request for a podcast episode, carrying the episode details built from the queue item.
     */
    public static class PodcastDownloadMessage extends BaseMessage
    {

        private DownloadedEpisodeDetails podcastDownload;

        public PodcastDownloadMessage(DownloadedEpisodeDetails podcastDownload)
        {
            this.podcastDownload = podcastDownload;
        }

        public DownloadedEpisodeDetails getPodcastDownload()
        {
            return podcastDownload;
        }
    }

    /**
     * These sort messages carry no data; the message type alone says which order was chosen.
     */
    public static class SortByExpiryMessage extends BaseMessage {}
    public static class SortByAzMessage extends BaseMessage {}
    public static class SortByDateAddedMessage extends BaseMessage {}
}
