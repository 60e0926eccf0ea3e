/*
 * Fills a search-result list cell for a programme suggestion: an episode, a series or a brand.
 * Text, playback progress, the click listener and the thumbnail come straight from the suggestion.
 * The full Programme is fetched once per entry and stored in the SearchResultEntry, so later binds
 * can show the stacked-image icon for a brand or series without another request. Thumbnails use
 * the same in-memory bitmap cache as podcast cells, keyed by programme pid, and every background
 * task depends on the list position being active and swallows exceptions. A nested listener turns
 * a click into selection, query and navigation messages chosen by suggestion type.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.search.SearchViewController.SearchResultEntry;
import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.searchsuggest.SearchSuggestProgramme;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ProgrammeIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SearchQueryMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.StationScopedIdMsg;
import uk.co.quarator.android.iplayerradiov2.ui.common.BitmapCache;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView.StatsClickListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

class ProgrammeCellBinder {

    private final Dependencies viewContext;
    private final MessageHandler messages;
    private final BitmapCache imageCache;
    /**
     * Read once at construction; used only to choose a brand's second line by screen size.
     */
    private final ScreenInfo displaySettings;

    public ProgrammeCellBinder(Dependencies viewContext, MessageHandler messages, BitmapCache imageCache) {
        this.viewContext = viewContext;
        this.messages = messages;
        this.imageCache = imageCache;

        this.displaySettings = viewContext.getScreenInfo();
    }

    public void bindProgramme(ListScreenView screen, final SearchResultEntry entry, String query, ListPositionView listPosition, StatsReporter statsNetworkAccess) {
        // A cell in a reused slot gets text, progress and the group indicator from any
        // cached programme. It gets no click listener, image or fetch.
        if (listPosition.isReused()) {
            bindProgrammeDetails(screen, entry);
        } else {
            bindProgrammeFull(screen, entry, query, listPosition, statsNetworkAccess);
        }
    }

    private void bindProgrammeDetails(ListScreenView screen, SearchResultEntry entry) {
        SearchSuggestProgramme suggestion = entry.item.getProgramme();
        bindProgrammeText(screen, suggestion);
        bindPlaybackProgress(screen, suggestion);
        // bindProgrammeText already shows the stack icon for series and brand suggestions. This
        // adds it whenever the fetched programme is a brand or series, even if the suggestion type
        // was an episode.
        if (entry.programme != null) {
            updateSeriesControls(entry.programme, screen);
        }
    }

    private void bindProgrammeFull(ListScreenView screen, SearchResultEntry entry, String query, ListPositionView listPosition, StatsReporter statsNetworkAccess) {
        // The reset comes before every setter, so nothing set below is wiped by it.
        screen.resetCell();
        SearchSuggestProgramme suggestion = entry.item.getProgramme();
        bindProgrammeText(screen, suggestion);
        bindStatsListener(screen, suggestion, listPosition.getPosition(), query, statsNetworkAccess);
        bindPlaybackProgress(screen, suggestion);
        bindProgrammeImage(screen, suggestion, listPosition);
        // A programme stored by an earlier bind skips the fetch; otherwise one is fetched and
        // stored on the entry.
        if (entry.programme != null) {
            updateSeriesControls(entry.programme, screen);
        } else {
            fetchProgramme(screen, entry, listPosition);
        }
    }

    /**
     * Requested by the suggestion's pid. On success the programme is stored on the entry before
     * the icon is updated, so any later bind of this entry finds it.
     */
    private void fetchProgramme(final ListScreenView screen, final SearchResultEntry entry, final ListPositionView listPosition) {
        viewContext.getModelServices().getProgrammeServices()
                .createProgrammeTask(entry.item.getProgramme().getPid(), viewContext.getConfigProvider())
                .whenFinished(new ServiceTask.WhenFinished<Programme>() {
                    @Override
                    public void whenFinished(Programme programme) {
                        onProgramme(programme);
                    }

                    public void onProgramme(Programme programme) {
                        entry.programme = programme;
                        updateSeriesControls(programme, screen);
                    }
                })
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // The task keeps running only while this condition holds, which ties it to
                        // the list position's isActive state.
                        return listPosition.isActive();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(final Exception ex) {
                        // ignored
                    }
                })
                .start();
    }

    private void updateSeriesControls(Programme programme, ListScreenView screen) {
        // This only ever adds the icon; a programme that is neither brand nor series leaves the
        // cell unchanged.
        if (programme.isBrandOrSeries()) {
            screen.showImageStackIcon();
        }
    }

    /**
     * A cache hit sets the image immediately; a miss loads it over the network and fades it in.
     */
    private void bindProgrammeImage(ListScreenView screen, SearchSuggestProgramme suggestion, ListPositionView listPosition) {
        BitmapHolder thumbnailHolder = loadCachedImage(suggestion);
        if (thumbnailHolder != null) {
            screen.setImage(thumbnailHolder.getBitmap());
        } else {
            loadProgrammeImage(screen, suggestion, listPosition);
        }
    }

    private void loadProgrammeImage(final ListScreenView screen, final SearchSuggestProgramme suggestion, final ListPositionView listPosition) {
        viewContext.getModelServices().getProgrammeServices().createProgrammeThumbnailImageTask(suggestion.getPid(), viewContext.getConfigProvider())
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return listPosition.isActive();
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(final Exception ex) {
                        // ignored
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
                    @Override
                    public void whenFinished(BitmapHolder thumbnailHolder) {
                        onImage(thumbnailHolder);
                    }

                    public void onImage(BitmapHolder thumbnailHolder) {
                        // Stored before display, so a quick rebind of the same pid hits the cache.
                        imageCache.putBitmap(imageKey(suggestion), thumbnailHolder.getBitmap());
                        screen.setImageWithFade(thumbnailHolder.getBitmap());
                    }
                }).start();
    }

    private void bindProgrammeText(ListScreenView screen, SearchSuggestProgramme suggestion) {
        screen.setH1(suggestion.getTitle());
        // The second line depends on type. Episode and series use the subtitle; a brand uses the
        // synopsis on a large screen and the subtitle otherwise. Series and brand also get the
        // stacked-image icon. Any other type value sets no H2 and no icon.
        switch(suggestion.getType()) {
            case EPISODE:
                screen.setH2(suggestion.getSubtitle());
                break;
            case SERIES:
                screen.setH2(suggestion.getSubtitle());
                screen.showImageStackIcon();
                break;
            case BRAND:
                if (displaySettings.isLargeScreen()) {
                    screen.setH2(suggestion.getSynopsis());
                } else {
                    screen.setH2(suggestion.getSubtitle());
                }
                screen.showImageStackIcon();
                break;
        }
        // The station line is optional; a suggestion without a station gets no H4 text.
        if (suggestion.getStation() != null) {
            screen.setH4(TextPair.of(suggestion.getStation().getShortTitle()));
        }
    }

    private void bindStatsListener(ListScreenView screen, SearchSuggestProgramme suggestion, int position, String query, StatsReporter statsNetworkAccess) {
        screen.setStatsOnClickListener(new ProgrammeStatsListener(suggestion, messages, position, query, statsNetworkAccess));
    }

    private void bindPlaybackProgress(final ListScreenView screen, final SearchSuggestProgramme programme) {
        // Progress is keyed by the suggestion's pid.
        screen.setPlaybackProgress(viewContext.getPlaybackStateService().getProgress(programme.getPid()).asFloat());
    }

    private ControllerStateKey imageKey(SearchSuggestProgramme programme) {
        // Scoped by ProgrammeCellBinder.class plus the pid's string form, which keeps programme
        // thumbnails under a different scope from podcast ones in the shared cache.
        return new ControllerStateKey(ProgrammeCellBinder.class, programme.getPid().stringValue());
    }

    private BitmapHolder loadCachedImage(SearchSuggestProgramme programme) {
        Bitmap bitmap = imageCache.getBitmap(imageKey(programme));
        if (bitmap != null) {
            return new BitmapHolder(bitmap);
        }
        return null;
    }

    /**
     * A new instance is made per full bind; its subtitle field carries the search query.
     */
    private class ProgrammeStatsListener implements StatsClickListener {

        private final SearchSuggestProgramme programme;
        private final MessageHandler messages;
        private final int position;
        private final String subtitle;

        public ProgrammeStatsListener(SearchSuggestProgramme programme, MessageHandler messages, int position, String subtitle, StatsReporter statsNetworkAccess) {
            this.programme = programme;
            this.messages = messages;
            this.position = position;
            this.subtitle = subtitle;
        }

        @Override
        public void onStatsClicked(boolean isLastViewed) {
            // Episode: the selection names the group and the episode pid, then the query is
            // posted, then a ProgrammeIdMsg. Series or brand: the selection names only the group,
            // then the query, then a StationScopedIdMsg. Messages reach the handler in exactly
            // this order.
            switch(programme.getType()) {
                case EPISODE:
                    postMessage(ItemSelectedMsg.forEpisode(position, programme.getGroupPid().stringValue(), programme.getPid().stringValue()));
                    postMessage(new SearchQueryMsg(subtitle));
                    postMessage(new ProgrammeIdMsg(programme.getPid()));
                    break;
                case SERIES:
                case BRAND:
                    postMessage(ItemSelectedMsg.forGroup(position, programme.getGroupPid().stringValue()));
                    postMessage(new SearchQueryMsg(subtitle));
                    // Without a station, StationId.NULL is sent, so the message always carries a
                    // station value.
                    if (programme.getStation() != null) {
                        postMessage(new StationScopedIdMsg(programme.getPid().stringValue(), programme.getStation().getId()));
                    } else {
                        postMessage(new StationScopedIdMsg(programme.getPid().stringValue(), StationId.NULL));
                    }
                    break;
            }
        }

        private void postMessage(BaseMessage message) {
            this.messages.handle(message);
        }

    }

}
