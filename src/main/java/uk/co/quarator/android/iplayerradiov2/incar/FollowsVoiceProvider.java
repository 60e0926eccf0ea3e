/*
 * Turns followed series into voice search results, one per followed title, each playing that
 * series' episodes. The first page of follows, sorted by available-from date, is loaded
 * asynchronously, and follows with no available episodes are dropped. Each remaining follow gets a
 * PlayQueueAction named after its title, plus a second task that fetches its first page of
 * episodes into that action. A CountdownTrigger sized to the number of follows sends the whole
 * result list once every episode fetch has succeeded or failed. This means the actions are filled
 * before the handler can apply one.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger.CompletionCallback;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.favourites.Follow;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.FollowsService;
import uk.co.quarator.android.iplayerradiov2.modelServices.follows.SortOrder;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueContextImpl;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueueType;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.ViewAllEpisodesMsg;

public class FollowsVoiceProvider implements StationGroupLoader {

    private final SettingsReader appContext;
    /**
     * Task queue shared by the follows request and every per-follow episode request.
     */
    private final TaskQueue settings;
    private FollowsService followsService;
    private final ProgrammeServices programmeServices;

    public FollowsVoiceProvider(SettingsReader appContext, ModelServices modelServices,
            DownloadQueue idService, TaskQueue settings) {
        this.appContext = appContext;
        this.settings = settings;
        followsService = modelServices.getFollowsService(idService);
        programmeServices = modelServices.getProgrammeServices();
    }

    @Override
    public void loadStationGroups(final String query, final ResultCallback callback) {
        // Only page 1 of follows is fetched, ordered by available-from date.
        final ServiceTask<Page<Follow>> serviceTask = followsService.createAllFollowingTask(settings, 1, SortOrder.AVAILABLE_FROM_DATE);
        WhenFinished whenFinished = new WhenFinished<Page<Follow>>() {

            @Override
            public void whenFinished(Page<Follow> model) {
                sendFollows(query, model, callback);
            }

        };

        serviceTask.whenFinished(whenFinished).onException(new OnException() {

            @Override
            public void onException(Exception ex) {
                // Null tells the search handler this provider failed; no episode tasks are started
                // in that case.
                callback.onResults(null);
            }

        }).doWhile(ServiceTask.alwaysTrue);

        serviceTask.start();
    }

    /**
     * Builds one result per remaining follow and defers the callback until each follow's episode
     * fetch has reported back.
     */
    private void sendFollows(String query, Page<Follow> model, final ResultCallback callback) {
        List<Follow> follows = filterAvailable(model.getModelList());

        CountdownTrigger trigger = new CountdownTrigger();
        final List<SearchResult> results = new ArrayList<SearchResult>();

        // The trigger is sized before any episode task starts, so an early arrival is counted
        // against the right total. With no follows the count is zero and no task runs, so any
        // callback then rests on how CountdownTrigger treats a zero count.
        trigger.reset(follows.size(), new CompletionCallback() {

            @Override
            public void onComplete() {
                callback.onResults(results);
            }

        });

        if (!follows.isEmpty()) {
            for (Follow f : follows) {
                // The follow's title labels the queue, the message carries its series id, and the
                // final flag is true, unlike the downloads and favourites contexts.
                PlayQueueContextImpl context = new PlayQueueContextImpl(f.getTitle(), new ViewAllEpisodesMsg(f.getTlecId()), PlayQueueType.VOICE_FOLLOWING, true);
                PlayQueueAction followAction = new PlayQueueAction(appContext, context);
                SearchResult searchResult = new SearchResult(followAction);
                // The title itself is the spoken query, normalized by addQuery.
                searchResult.addQuery(f.getTitle());
                // The lock guards the list that is later handed to the callback from the
                // completion trigger.
                synchronized (results) {
                    results.add(searchResult);
                }
                // The action is listed while still empty; episodes are appended asynchronously
                // before the trigger completes.
                addEpisodes(f, followAction, trigger);
            }

        }

    }

    /**
     * Keeps follows whose available-episode count is above zero.
     */
    private List<Follow> filterAvailable(List<Follow> follows) {
        List<Follow> filtered = new ArrayList<Follow>();
        for (Follow f : follows) {
            if (f.getAvailableEpisodes() > 0) {
                filtered.add(f);
            }
        }
        return filtered;
    }

    /**
     * Fetches the first page of more episodes for one follow into its action, then counts one
     * arrival on the shared trigger.
     */
    private void addEpisodes(final Follow f, final PlayQueueAction action, final CountdownTrigger trigger) {
        ServiceTask<Page<Programme>> serviceTask = programmeServices.createMoreEpisodesTask(f.getTlecId(), 1, settings);

        WhenFinished whenFinished = new WhenFinished<Page<Programme>>() {

            @Override
            public void whenFinished(Page<Programme> episodesPage) {
                List<Programme> episodes = episodesPage.getModelList();
                for (Programme item : episodes) {
                    // Episodes are appended unfiltered; parental control is applied only when
                    // PlayQueueAction builds queue entries.
                    action.addItem(item);
                }
                // Each follow must count exactly once, on success or failure; a missed count would
                // stop the result list from ever being sent.
                trigger.countArrival();
            }
        };

        serviceTask.whenFinished(whenFinished).onException(new OnException() {

            @Override
            public void onException(Exception ex) {
                // On failure the action keeps no episodes, but its result remains in the list, and
                // applying it then leaves the queue unchanged.
                trigger.countArrival();
            }

        }).doWhile(ServiceTask.alwaysTrue);

        serviceTask.start();
    }
}
