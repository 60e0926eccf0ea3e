/*
 * Keeps the play-all header of a list in step with the list's items. Items passed to setItems or
 * addItems become play queue entries, and the header's play-all button, sort options and settings
 * button are shown or hidden from those entries and the stored options. Setters may run before or
 * after a view is bound: each stores its value and pushes it at once only when a view is present,
 * while bindView pushes everything stored. Pressing play all drops expired entries, loads a copy
 * of the rest into the playback queue starting at the first, and posts two messages on the bus.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.playall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.playback.PlaybackStateService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContext;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntry;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueEntryCreator;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.BooleanMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.commands.PlayAllMessage;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.SortableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.PlayAllHeaderView;
import uk.co.quarator.android.iplayerradiov2.ui.views.cell.SortOptions.SortOption;

public class PlayAllController<T> extends BaseViewController<PlayAllHeaderView> {

    /**
     * Shared no-op instance built from null dependencies, an empty handler and a null queue
     * context; getEmpty hands it out under any type parameter.
     */
    public static final PlayAllController<Object> EMPTY = new PlayAllController<Object>(Dependencies.NULL, MessageHandler.EMPTY_HANDLER, PlayQueueContext.NULL);

    /**
     * Read once from the parental-control setting at construction and passed to
     * PlayQueueEntryCreator for every batch of entries.
     */
    private final boolean singleTlecMode;
    /**
     * Gates the play-all button through isPlayAllEnabled in updatePlayAllState.
     */
    private final FeatureSwitches playQueueHelper;
    private final PlaybackStateService playbackStateService;
    private final MessageHandler messageBus;

    /**
     * Starts as an empty list; setItems replaces it with the creator's list and restoreState with
     * a snapshot's list, while removeExpiredEntries and removeItem remove from it in place.
     */
    private List<PlayQueueEntry> playQueueEntries = Collections.emptyList();

    private PlayQueueContext queueContext;
    /**
     * Three states: null until setItems or restoreState sets it, then true only when sort options
     * were set and the item list was non-empty; while null the header falls back to whether
     * sortOptions is set.
     */
    private Boolean hasSortOptions;
    private SortableListView.SettingsClickListener settingsClickListener;
    private int selectedSortIndex;
    private List<SortOption> sortOptions;

    /**
     * Takes the playback service, the feature switches and the parental-control flag from the
     * dependencies; the queue context can be swapped later with setQueueContext.
     */
    public PlayAllController(Dependencies context, MessageHandler messageBus, PlayQueueContext queueContext) {
        super(context);
        this.messageBus = messageBus;
        singleTlecMode = context.getSettings().isParentalControlEnabled();
        playbackStateService = context.getPlaybackStateService();
        playQueueHelper = context.getNavigationTarget();
        this.queueContext = queueContext;
    }

    /**
     * Stores the options and reapplies them at once if a view is bound; otherwise bindView applies
     * them later.
     */
    public void setSortOptions(List<SortOption> sortOptions) {
        this.sortOptions = sortOptions;
        if (hasView()) {
            updateSortOptions(getView());
        }
    }

    /**
     * The index is only shown alongside a non-null option list, so setting it alone has no visible
     * effect.
     */
    public void setSelectedSortIndex(int index) {
        this.selectedSortIndex = index;
        if (hasView()) {
            updateSortOptions(getView());
        }
    }

    public void setSettingsListener(SortableListView.SettingsClickListener listener) {
        this.settingsClickListener = listener;
        if (hasView()) {
            getView().setSettingsClickListener(settingsClickListener);
        }
    }

    /**
     * Only later work sees the new context: entries already built keep the flag read in
     * createEntries, while the next play-all press and the next batch of items use this context.
     */
    public void setQueueContext(PlayQueueContext queueContext) {
        this.queueContext = queueContext;
    }

    @Override
    public void onViewInflated(PlayAllHeaderView view) {
        bindView(view);
    }

    /**
     * The base class records the view first so hasView and getView work below; the click listener
     * and sort options are set next, and the play-all state last so it sees the stored listener
     * and options.
     */
    public void bindView(PlayAllHeaderView view) {
        super.onViewInflated(view);

        setupPlayAllListener(view);
        updateSortOptions(view);

        if (settingsClickListener != null) {
            view.setSettingsClickListener(settingsClickListener);
        }

        updatePlayAllState();
    }

    private void setupPlayAllListener(PlayAllHeaderView view) {
        view.setPlayAllClickListener(new SortableListView.PlayAllClickListener() {
            @Override
            public void onPlayAllClicked() {
                // Expired entries are pruned from the stored list itself, so they stay gone for
                // later presses too.
                removeExpiredEntries();
                // The queue gets its own copy, so later setItems, addItems or removeItem calls do
                // not change what was queued.
                List<PlayQueueEntry> clonedList = new ArrayList<PlayQueueEntry>(playQueueEntries);

                if (clonedList.size() > 0) {
                    PlayQueue queue = playbackStateService.getQueue();
                    queue.setItems(clonedList, queueContext);
                    // Playback starts at the first remaining entry; for entries A (expired), B and
                    // C, the queue holds B and C and B is current.
                    queue.setCurrentItem(clonedList.get(0).getPlayableId());
                    // The messages go out only after the queue is filled and its current item set.
                    messageBus.handle(new BooleanMessage(true));
                    messageBus.handle(new PlayAllMessage());
                } else {
                    // Nothing is left to play, so the header is refreshed, which hides play all
                    // because the list is now empty.
                    updatePlayAllState();
                }
            }
        });
    }

    private void removeExpiredEntries() {
        Iterator<PlayQueueEntry> iterator = playQueueEntries.iterator();

        while (iterator.hasNext()) {
            PlayQueueEntry playQueueEntry = iterator.next();
            // An entry is dropped only when it expires and its expiry time, in milliseconds
            // against the system clock, is now or past; entries without expiry always stay.
            if (playQueueEntry.expires() && playQueueEntry.getExpiryTime() <= System.currentTimeMillis()) {
                iterator.remove();
            }
        }
    }

    /**
     * With hasSortOptions null or true the options show only when sortOptions is set, applying the
     * list and selected index before enabling them; false hides them whatever sortOptions holds.
     */
    private void updateSortOptions(PlayAllHeaderView view) {
        if (hasSortOptions == null) {
            if (sortOptions == null) {
                view.setHasSortOptions(false);
            } else {
                view.setSortOptions(sortOptions);
                view.setSelectedSortIndex(selectedSortIndex);
                view.setHasSortOptions(true);
            }
        } else if (hasSortOptions) {
            if (sortOptions == null) {
                view.setHasSortOptions(false);
            } else {
                view.setSortOptions(sortOptions);
                view.setSelectedSortIndex(selectedSortIndex);
                view.setHasSortOptions(true);
            }

        } else {
            view.setHasSortOptions(false);
        }
    }

    private void updatePlayAllState() {
        if (hasView()) {
            // Play all is offered only with at least one entry and the feature switch on.
            boolean hasPlayAll = playQueueEntries.isEmpty() == false && playQueueHelper.isPlayAllEnabled();

            getView().setHasPlayAll(hasPlayAll);
            // This local value falls back to sortOptions being set while the field is still null.
            boolean hasSortOptions = this.hasSortOptions != null ? this.hasSortOptions : sortOptions != null;
            // The bar stays visible if play all, a settings listener or sort options is present;
            // with no entries but a settings listener, the bar shows with play all hidden.
            getView().setHasPlayAllAndSortBar(hasPlayAll || settingsClickListener != null || hasSortOptions);
        }
    }

    /**
     * Replaces all entries; hasSortOptions becomes true only with options set and at least one
     * item, so an empty list hides sort options even when they are set.
     */
    public void setItems(List<T> items) {
        playQueueEntries = createEntries(items);
        hasSortOptions = sortOptions != null && items.size() > 0;

        if (hasView()) {
        	getView().setHasSortOptions(hasSortOptions);
        }

        updatePlayAllState();
    }

    private List<PlayQueueEntry> createEntries(List<T> items) {
        // A new creator is built per call from the parental-control flag and the current queue
        // context's isSingleTlec value.
        return new PlayQueueEntryCreator(singleTlecMode, queueContext.isSingleTlec()).createPlayQueue(items);
    }

    /**
     * Appends entries built from the new items and leaves hasSortOptions as it was.
     */
    public void addItems(List<T> items) {
        if (playQueueEntries == null) {
            playQueueEntries = new ArrayList<PlayQueueEntry>();
        }

        playQueueEntries.addAll(createEntries(items));
        updatePlayAllState();
    }

    /**
     * Removes only the first entry whose playable id string equals programmeId; with no match,
     * only the play-all refresh happens.
     */
    public void removeItem(String programmeId) {
        Iterator<PlayQueueEntry> iterator = playQueueEntries.iterator();
        while (iterator.hasNext()) {
            String itemId = iterator.next().getPlayableId().stringValue();
            if (programmeId.equals(itemId)) {
                iterator.remove();
                break;
            }
        }
        updatePlayAllState();
    }

    @Override
    public Object getState() {
        // The snapshot captures the current list reference and hasSortOptions at this moment.
        return new StateSnapshot();
    }

    @Override
    public void restoreState(Object state) {
        if (state != null) {
            StateSnapshot snapshot = (StateSnapshot) state;
            this.playQueueEntries = snapshot.entries;
            this.hasSortOptions = snapshot.hasSortOptions;
        }
    }

    public static <T> PlayAllController<T> getEmpty() {
        // Hands out the single EMPTY instance under the caller's type parameter.
        return (PlayAllController<T>) EMPTY;
    }

    /**
     * Field initialisers read the outer controller when the snapshot is built, so it shares the
     * list object rather than copying it.
     */
    private class StateSnapshot {
        private final List<PlayQueueEntry> entries = playQueueEntries;
        private final Boolean hasSortOptions = PlayAllController.this.hasSortOptions;
    }
}
