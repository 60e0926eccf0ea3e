/*
 * Loads a list of podcast episodes through an injected task, filters and caps it, and shows it in
 * a module view's scrolling list, or hides the module when nothing is left. bindView starts the
 * load. When the load finishes, the result replaces the episodes field, which the list's bind
 * callback reads by position. Tapping see-all sends whatever message the MessageFactory builds at
 * that moment. getState and restoreState save and restore the episodes and the filter id;
 * restoring does not redraw the list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.podcastepisode;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ScrollableListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.module.ModuleView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.CellBinder;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;

public final class EpisodeListViewController extends BaseViewController {

    private static final String TAG = "c";
    private List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();
    private final CellBinder<PodcastEpisode> cellBinder;
    /**
     * Used only as a filter: episodes whose id equals this value are dropped, and if it is null
     * every episode is dropped.
     */
    private String seriesId;
    private final MessageHandler messageBus;
    private MessageFactory messageFactory;
    private EpisodeListTaskFactory episodeTaskFactory;
    /**
     * Upper bound on how many filtered episodes are shown.
     */
    private int maxEpisodes;

    @Override
    public Object getState() {
        return saveState();
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((ModuleView) view);
    }


    public EpisodeListViewController(MessageHandler messageBus,
                                    CellBinder<PodcastEpisode> cellBinder,
                                    MessageFactory messageFactory,
                                    EpisodeListTaskFactory episodeTaskFactory,
                                    String seriesId,
                                    int maxEpisodes) {
        this.messageBus = messageBus;
        this.cellBinder = cellBinder;
        this.messageFactory = messageFactory;
        this.episodeTaskFactory = episodeTaskFactory;
        this.seriesId = seriesId;
        this.maxEpisodes = maxEpisodes;
    }

    public void bindView(ModuleView view) {
        // Calls the base class rather than this.onViewInflated, which would call bindView again.
        super.onViewInflated(view);
        loadEpisodes();
    }

    protected void loadEpisodes() {
        episodeTaskFactory.createTask()
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        return hasView();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<List<PodcastEpisode>>() {
                    @Override
                    public void whenFinished(List<PodcastEpisode> episodes) {
                        handleEpisodes(episodes);
                    }

                    public void handleEpisodes(List<PodcastEpisode> episodes) {
                        onEpisodesLoaded(episodes);
                    }
                }).start();
    }

    private void onEpisodesLoaded(List<PodcastEpisode> episodes) {
        // The filtered list replaces the field outright, so any earlier result or restored state
        // is discarded.
        this.episodes = filterEpisodes(episodes);
        if (this.episodes.isEmpty()) {
            showEmptyState();
        } else {
            showEpisodeList();
        }
    }

    private List<PodcastEpisode> filterEpisodes(List<PodcastEpisode> episodes) {
        List<PodcastEpisode> validEpisodes = new ArrayList<PodcastEpisode>();
        for (PodcastEpisode episode : episodes) {
            // Example: with this id set to e2 and ids e1, e2, e3 arriving, e1 and e3 are kept.
            if (seriesId != null && !seriesId.equals(episode.getId()))
                validEpisodes.add(episode);
        }
        // Example: six valid episodes and maxEpisodes 4 return the first four, as a subList view
        // over validEpisodes.
        if (validEpisodes.size() > maxEpisodes) {
            return validEpisodes.subList(0, maxEpisodes);
        } else {
            return validEpisodes;
        }
    }

    private void showEmptyState() {
        if (hasView()) {
            ((ModuleView) getView()).hideModule();
        }
    }

    private void showEpisodeList() {
        if (hasView()) {
            ModuleView view = (ModuleView) getView();
            ScrollableListView recyclerView = view.getRecyclerView();
            view.showModule();
            recyclerView.setOnBindViewListener(new PagedListView.BindViewListener<ListScreenView>() {
                @Override
                public void onBindView(ListScreenView cell, ListPositionView listPosition) {
                    // The cell's own position is used as the index into episodes; negative values bind nothing.
                    int i = listPosition.getPosition();
                    if(i >= 0){
                        cellBinder.bind(cell, episodes.get(i), listPosition);
                    }
                }
            });
            // Both counts are the full filtered size, e.g. 4 and 4, since every episode is already
            // in memory.
            int count = episodes.size();
            recyclerView.setTotalCount(count);
            recyclerView.setCurrentCount(count);
            view.setSeeAllClickListener(new TapListener() {
                @Override
                public void onTap() {
                    // The message is built on each tap, so it reflects the factory's state at that
                    // moment.
                    messageBus.handle(messageFactory.createMessage());
                }
            });
        }
    }

    public SavedState saveState() {
        SavedState state = new SavedState();
        // The saved state holds the same list object as the field, not a copy.
        state.episodes = this.episodes;
        state.seriesId = this.seriesId;
        return state;
    }

    @Override
    public void restoreState(Object state) {
        // A null state leaves the current fields untouched.
        if (state != null) {
            restoreFromState(state);
        }
    }

    private void restoreFromState(Object state) {
        // Assumes the object came from saveState; any other type fails this cast.
        SavedState savedState = (SavedState) state;
        this.episodes = savedState.episodes;
        this.seriesId = savedState.seriesId;
    }

    private static class SavedState {
        List<PodcastEpisode> episodes = new ArrayList<PodcastEpisode>();
        public String seriesId;
    }

}
