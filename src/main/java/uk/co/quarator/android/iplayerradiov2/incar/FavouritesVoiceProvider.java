/*
 * Loads the first page of favourite programmes asynchronously, in the user's chosen sort order,
 * and reports one "play all favourites" search result. On success, sendFavourites keeps the
 * available audio favourites that pass parental control and calls back. On any exception the
 * callback receives null, which the search handler treats as "no results" but still counts as an
 * answer. Unlike the downloads provider, the result is always sent, even when no favourite is
 * playable, so its action may hold an empty list.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.QueueableItem;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.FavouriteProgrammeService;
import uk.co.quarator.android.iplayerradiov2.modelServices.favouriteprogramme.SortOrder;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.FavouritesSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.favourites.FavouritesSortOrder;

public class FavouritesVoiceProvider implements StationGroupLoader {

    private final SettingsReader appContext;
    private final FavouriteProgrammeService favouriteService;
    /**
     * Task queue on which the favourites request runs.
     */
    private final TaskQueue settings;
    private Resources resources;

    public FavouritesVoiceProvider(SettingsReader appContext, ModelServices modelServices,
            DownloadQueue idService, TaskQueue settings, Resources resources) {
        this.appContext = appContext;
        this.resources = resources;
        favouriteService = modelServices.getFavouriteProgrammeService(idService);
        this.settings = settings;
    }

    @Override
    public void loadStationGroups(final String query, final ResultCallback callback) {
        // The sort setting is read at call time, so a changed preference applies to the next voice
        // search.
        final FavouritesSortOrder sortOrder = appContext.getFavouriteProgrammesSort();

        // Only page 1 is requested, so favourites beyond the first page never reach the play
        // queue.
        ServiceTask<Page<Programme>> serviceTask = favouriteService.createAllFavouriteProgrammesTask(settings, 1, SortOrder.get(sortOrder));
        WhenFinished whenFinished = new WhenFinished<Page<Programme>>() {

            @Override
            public void whenFinished(Page<Programme> model) {
                sendFavourites(query, model, callback);
            }

        };

        serviceTask.whenFinished(whenFinished).onException(new OnException() {

            @Override
            public void onException(Exception ex) {
                // Null rather than an empty list signals failure. The handler skips matching for
                // it but still counts the arrival.
                callback.onResults(null);
            }

        }).doWhile(ServiceTask.alwaysTrue);

        serviceTask.start();
    }

    /**
     * Builds the single favourites entry from the loaded page and hands it to the callback in a
     * one-element list.
     */
    private void sendFavourites(final String query, Page<Programme> page, final ResultCallback callback) {
        List<SearchResult> results = new ArrayList<SearchResult>(1);

        List<Programme> favourites = page.getModelList();
        List<QueueableItem> playableFavourites = filterPlayable(favourites);


        // The queue context carries the favourites label and message with the VOICE_FAVOURITE
        // type, and the final flag false.
        PlayQueueContextImpl context = new PlayQueueContextImpl(resources.getString(R.string.favourites_play_queue_context_label), new FavouritesSelectedMsg(), PlayQueueType.VOICE_FAVOURITE, false);
        PlayQueueAction favouritesAction = new PlayQueueAction(appContext, context);

        favouritesAction.setItems(playableFavourites);
        SearchResult favouritesSearchResult = new SearchResult(favouritesAction);
        // The spoken trigger phrase comes from a resource and is stored normalized by addQuery.
        favouritesSearchResult.addQuery(resources.getString(R.string.incar_play_all_favourites_search_command));
        results.add(favouritesSearchResult);

        callback.onResults(results);
    }

    /**
     * Keeps programmes that are available and not video; with parental control on, it also drops
     * those with guidance. Example: given a video, an available audio item with guidance and one
     * without, control on keeps only the last, and control off keeps both audio items.
     */
    private List<QueueableItem> filterPlayable(List<Programme> favourites) {
        List<QueueableItem> available = new ArrayList<QueueableItem>();
        for (Programme p : favourites) {
            if (p.isAvailable() && !p.isVideo()) {
                // The parental setting is read for each programme, not once per call.
                if (appContext.isParentalControlEnabled()) {
                    if (!p.hasGuidance()) {
                        available.add(p);
                    }
                } else {
                    available.add(p);
                }
            }
        }
        return available;
    }

}
