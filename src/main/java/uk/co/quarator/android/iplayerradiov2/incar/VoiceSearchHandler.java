/*
 * Runs a spoken query against four providers and plays the first result that matches. handleSearch
 * normalizes the query, strips a trailing qualifier-plus-app-name phrase, then asks every provider
 * with one shared callback. The callback applies the first match it sees and marks itself handled,
 * while a CountdownTrigger sized to the provider count waits for every answer. If nothing matched
 * by then, the existing queue is resumed or a fixed live station is played. playbackListener is
 * told whether the result was live playback.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger.CompletionCallback;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.playback.PlaybackService;
import uk.co.quarator.android.iplayerradiov2.playback.service.queue.PlayQueue;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

public class VoiceSearchHandler {

    private Resources resources;
    private PlaybackService playbackService;
    private List<StationGroupLoader> providers;
    /**
     * Told true when live playback resulted and false when a queue was played.
     */
    private BooleanCallback playbackListener;

    public VoiceSearchHandler(Context context, Dependencies dependencies, PlaybackService playbackService, TaskQueue settings, BooleanCallback playbackListener) {
        this.resources = context.getResources();
        this.playbackService = playbackService;
        providers = createProviders(dependencies, settings);
        this.playbackListener = playbackListener;
    }

    public void handleSearch(String q) {
        // A null or empty query skips the providers entirely and only resumes or plays live.
        if (TextUtils2.isEmpty(q)) {
            resumeOrPlayLive();
            return;
        }
        final String normalized = qualifyQuery(q);

        final CountdownTrigger trigger = new CountdownTrigger();

        final ResultCallback callback = new ResultCallback() {
            // Read and written only inside the synchronized methods, so two providers answering
            // concurrently cannot both apply an action.
            boolean handled = false;

            @Override
            public synchronized void onResults(List<SearchResult> results) {
                // Null marks a failed provider; it still reaches the arrival count below.
                if (results != null) {
                    if (!handled) {
                        // Within one batch the first matching entry wins; across providers,
                        // whichever provider answers first with a match wins.
                        SearchResult found = findMatch(normalized, results);
                        if (found != null) {
                            PlaybackAction action = found.getAction();
                            action.apply(playbackService);
                            // True only when the applied action is a LiveStationAction.
                            playbackListener.onResult(action instanceof LiveStationAction);
                            handled = true;
                        }
                    }
                }

                // Every answer counts, whether matched, unmatched or null, so the trigger's total
                // equals the number of providers.
                trigger.countArrival();
            }

            @Override
            public synchronized boolean isDone() {
                return handled;
            }

        };

        // The trigger must be sized before the loop below, because the downloads provider answers
        // synchronously inside that loop.
        trigger.reset(providers.size(), new CompletionCallback() {

            @Override
            public void onComplete() {
                if (!callback.isDone()) {
                    PlayQueue queue = playbackService.getQueue();
                    // Computed before resumeOrPlayLive: a missing or empty queue means the
                    // fallback is about to play live.
                    boolean live = (queue == null) || (queue.size() == 0);
                    resumeOrPlayLive();
                    playbackListener.onResult(live);
                }
            }
        });

        for (StationGroupLoader provider : providers) {
            provider.loadStationGroups(normalized, callback);
        }

    }

    /**
     * Resumes a non-empty queue; otherwise it plays a fixed live station id.
     */
    private void resumeOrPlayLive() {
        PlayQueue queue = playbackService.getQueue();
        if ((queue != null) && (queue.size() > 0)) {
            playbackService.playCurrentQueue();
        } else {
            StationId stationId = new StationId("bbc_radio_one");
            playbackService.playLiveStation(stationId);
        }
    }

    /**
     * Removes the first "<qualifier> <app name>" phrase found at the end of the query, with both
     * sides normalized. For example, if a qualifier were "on" and the app name normalized to
     * "radio app", then "play news on radio app" becomes "play news". The qualifiers are tried in
     * resource order.
     */
    private String qualifyQuery(String q) {
        String appName = TitleNormalizer.normalize(resources.getString(R.string.app_name));
        String normalized = TitleNormalizer.normalize(q);
        String[] qualifiers = resources.getStringArray(R.array.incar_app_qualifier_terms);
        for (String candidate : qualifiers) {
            String suffix = new StringBuilder().append(candidate).append(" ").append(appName).toString();
            if (normalized.endsWith(suffix)) {
                normalized = normalized.replace(suffix, "").trim();
                break;
            }
        }
        return normalized;
    }

    /**
     * Order fixed here: downloads, default station groups, follows, then favourites. Providers are
     * started in this order.
     */
    private List<StationGroupLoader> createProviders(Dependencies dependencies, TaskQueue settings) {
        SettingsReader appContext = dependencies.getSettings();
        ModelServices modelServices = dependencies.getModelServices();
        MyLocalStationService myLocalStationService = dependencies.getMyLocalStationService();
        DownloadQueue idService = dependencies.getIdService();

        List<StationGroupLoader> providers = new ArrayList<StationGroupLoader>();
        providers.add(new DownloadsVoiceProvider(appContext, modelServices, resources));
        providers.add(new DefaultStationGroupLoader(modelServices, myLocalStationService, settings));
        providers.add(new FollowsVoiceProvider(appContext, modelServices, idService, settings));
        providers.add(new FavouritesVoiceProvider(appContext, modelServices, idService, settings, resources));
        return providers;
    }


    /**
     * Returns the first candidate whose matches accepts the query, or null when none does.
     */
    private SearchResult findMatch(String q, List<SearchResult> candidates) {
        for (SearchResult sr : candidates) {
            if (sr.matches(q)) {
                return sr;
            }
        }
        return null;
    }

}
