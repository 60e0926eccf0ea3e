/*
 * Sends download analytics to a StatsReporter. Download events go out under the "download"
 * category with one of two parameter sets: programme parameters (tlec, master brand, episode id,
 * drm "true") or podcast parameters (series and episode titles, drm "false"). Callers that hold
 * only a filename go through dispatch, which hands DownloadManager a DownloadCallback. The
 * callback's onDownloadChanged builds programme parameters from a DownloadItemReader, and
 * onStatusChanged builds podcast parameters from EpisodeDetails. Sort clicks and the downloads
 * page view are reported separately.
 */
package uk.co.quarator.android.iplayerradiov2.j.analytics;

import android.app.Activity;

import java.util.HashMap;

import uk.co.quarator.android.iplayerradiov2.application.SettingsReader;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadCallback;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadEvent;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadNotFoundException;
import uk.co.quarator.android.iplayerradiov2.downloads.events.DownloadManager;
import uk.co.quarator.android.iplayerradiov2.downloads.model.DownloadItemReader;
import uk.co.quarator.android.iplayerradiov2.downloads.status.DownloadedEpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.downloads.status.EpisodeDetails;
import uk.co.quarator.android.iplayerradiov2.lookup.DownloadsLookup;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadBitrate;
import uk.co.quarator.android.iplayerradiov2.util.StringMap;

public final class DownloadAnalytics {
    
    /**
     * This and the four callbacks below hold no state, so one instance of each is reused for every
     * dispatch. Each one maps onDownloadChanged to the programme variant and onStatusChanged to
     * the podcast variant of a single event name.
     */
    private DownloadCallback retryListener = new DownloadCallback() {
        
        @Override
        public void onDownloadChanged(DownloadItemReader item) {
            sendProgrammeRetry(new ProgrammeInfo(item));
        }

        @Override
        public void onStatusChanged(EpisodeDetails downloadedEpisode) {
            sendPodcastRetry(new PodcastEpisodeInfo(downloadedEpisode));
        }
    };
    private DownloadCallback removeListener = new DownloadCallback() {
        
        @Override
        public void onDownloadChanged(DownloadItemReader item) {
            sendProgrammeRemove(new ProgrammeInfo(item));
        }

        @Override
        public void onStatusChanged(EpisodeDetails downloadedEpisode) {
            sendPodcastRemove(new PodcastEpisodeInfo(downloadedEpisode));
        }
    };
    private DownloadCallback cancelRemoveListener = new DownloadCallback() {
        
        @Override
        public void onDownloadChanged(DownloadItemReader item) {
            sendProgrammeCancelRemove(new ProgrammeInfo(item));
        }

        @Override
        public void onStatusChanged(EpisodeDetails downloadedEpisode) {
            sendPodcastCancelRemove(new PodcastEpisodeInfo(downloadedEpisode));
        }
    };
    /**
     * Complete also reports the file size, taken from the item's getSize or the episode's
     * getFileSize. Programmes also get the current download bitrate setting, read when the
     * callback runs.
     */
    private DownloadCallback completeListener = new DownloadCallback() {
        
        @Override
        public void onDownloadChanged(DownloadItemReader item) {
            sendProgrammeComplete(new ProgrammeInfo(item),
                                  item.getSize(),
                                  downloadBitRateSetting());
        }

        @Override
        public void onStatusChanged(EpisodeDetails downloadedEpisode) {
            sendPodcastComplete(new PodcastEpisodeInfo(downloadedEpisode),
                               downloadedEpisode.getFileSize());
        }
    };
    private DownloadCallback queuedListener = new DownloadCallback() {
        
        @Override
        public void onDownloadChanged(DownloadItemReader item) {
            sendProgrammeQueued(new ProgrammeInfo(item));
        }

        @Override
        public void onStatusChanged(EpisodeDetails downloadedEpisode) {
            sendPodcastQueued(new PodcastEpisodeInfo(downloadedEpisode));
        }
    };
    
    /**
     * These three fields are not final because the fragment constructor assigns them later, inside
     * its attach listener.
     */
    private StatsReporter tracker;
    private DownloadManager downloadManager;
    private SettingsReader settings;

    public DownloadAnalytics(StatsReporter tracker, DownloadManager downloadManager, SettingsReader settings) {
        super();
        this.tracker = tracker;
        this.downloadManager = downloadManager;
        this.settings = settings;
    }

    /**
     * Defers setup until the fragment's activity attaches, because the reporter, download manager
     * and settings are resolved from that activity. Until onAttach runs, all three fields are
     * null, so any track call made earlier fails with a NullPointerException. A later attach
     * replaces them with objects resolved from the new activity.
     */
    public DownloadAnalytics(BaseFragment baseFragment) {
        baseFragment.getActivityCallbacks().addAttachListener(new ActivityCallbacks.ActivityAttachListener() {
            
            @Override
            public void onAttach(Activity activity) {
                tracker = StatsReporter.getInstance(activity);
                downloadManager = DownloadsLookup.resolveDownloads(activity);
                settings = SettingsLookup.resolveSettings(activity);
            }
        });
    }

    /**
     * The three sort methods send a "click" action in the "sort-order" category and differ only in
     * the sort_order_criteria value. These are the same strings trackDownloadsPage uses for a
     * stored sort.
     */
    public void trackSortByDateAdded() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("sort_order_criteria", "date-added");
        tracker.trackAction(null, "click", "sort-order", parameters);
    }

    public void trackSortByAtoZ() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("sort_order_criteria", "atoz");
        tracker.trackAction(null, "click", "sort-order", parameters);
    }

    public void trackSortByExpiry() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("sort_order_criteria", "expiry");
        tracker.trackAction(null, "click", "sort-order", parameters);
    }
    
    /**
     * Adds are built straight from the Programme or PodcastEpisode rather than looked up by
     * filename, so they never depend on DownloadManager.
     */
    public void trackProgrammeAdd(Programme p) {
        ProgrammeInfo model = new ProgrammeInfo(p);
        sendProgrammeAdd(model);
    }
    
    public void trackPodcastAdd(PodcastEpisode episode) {
        PodcastEpisodeInfo info = new PodcastEpisodeInfo(episode);
        sendPodcastAdd(info);
    }

    /**
     * Sends the same "remove" event as trackRemove, but from a Programme already in hand instead
     * of a filename lookup.
     */
    public void trackProgrammeRemove(Programme p) {
        ProgrammeInfo info = new ProgrammeInfo(p);
        sendProgrammeRemove(info);
    }

    public void trackRemove(String filename) {
        dispatch(filename, this.removeListener);
    }
    
    public void trackRetry(String filename) {
        dispatch(filename, this.retryListener);
    }
    
    /**
     * Podcast-only retry from episode details already in hand; it sends the same "retry" event as
     * trackRetry's podcast branch.
     */
    public void trackPodcastRetry(DownloadedEpisodeDetails episode) {
        PodcastEpisodeInfo info = new PodcastEpisodeInfo(episode);
        sendPodcastRetry(info);
    }
    
    public void trackComplete(String filename) {
        dispatch(filename, this.completeListener);
    }
    
    public void trackQueued(String filename) {
        dispatch(filename, this.queuedListener);
    }

    public void trackCancelRemove(String filename) {
        dispatch(filename, this.cancelRemoveListener);
    }

    /**
     * Reported as an "error" event. The reason enum's name becomes download_error_code and
     * getAdditionalInfo becomes download_error_extra. A fresh callback is built on each call to
     * capture these two values.
     */
    public void trackStateChange(String filename, DownloadEvent event) {
        DownloadCallback listener = createStateListener(event.getReason().name(), 
                                                        event.getAdditionalInfo());
        dispatch(filename, listener);
        
    }
    
    /**
     * Reported as a "pause" event with only the reason name as pause_code; this method does not
     * use the event's additional info.
     */
    public void trackStateOnly(String filename, DownloadEvent stateEvent) {
        DownloadCallback listener = createStateOnlyListener(stateEvent.getReason().name());
        dispatch(filename, listener);
    }
    
    private void sendProgrammeAdd(ProgrammeInfo model) {
        sendEvent("add", buildProgrammeParams(model));
    }

    private void sendProgrammeRemove(ProgrammeInfo model) {
        sendEvent("remove", buildProgrammeParams(model));
    }

    private void sendProgrammeCancelRemove(ProgrammeInfo model) {
        sendEvent("cancel-remove", buildProgrammeParams(model));
    }

    private void sendPodcastAdd(PodcastEpisodeInfo model) {
        sendEvent("add", buildPodcastParams(model));
    }

    private void sendPodcastRemove(PodcastEpisodeInfo model) {
        sendEvent("remove", buildPodcastParams(model));
    }
    
    private void sendPodcastCancelRemove(PodcastEpisodeInfo model) {
        sendEvent("cancel-remove", buildPodcastParams(model));
    }
    
    private void sendProgrammeRetry(ProgrammeInfo model) {
        sendEvent("retry", buildProgrammeParams(model));
    }
    
    private void sendPodcastRetry(PodcastEpisodeInfo model) {
        sendEvent("retry", buildPodcastParams(model));
    }
    
    /**
     * file_size is sent as a decimal string, so 5242880 bytes becomes "5242880". download_bit_rate
     * is "low", "medium", "high" or empty.
     */
    private void sendProgrammeComplete(ProgrammeInfo model, long admFileSize, String bitRate) {
        HashMap<String, String> params = buildProgrammeParams(model);
        params.put("file_size", Long.toString(admFileSize));
        params.put("download_bit_rate", bitRate);

        sendEvent("complete", params);
    }
    
    private void sendPodcastComplete(PodcastEpisodeInfo model, long admFileSize) {
        HashMap<String, String>params = buildPodcastParams(model);
        params.put("file_size", Long.toString(admFileSize));
    
        sendEvent("complete", params);
    }
    
    private void sendPodcastQueued(PodcastEpisodeInfo model) {
        sendEvent("queued", buildPodcastParams(model));
    }
    
    private void sendProgrammeQueued(ProgrammeInfo model) {
        sendEvent("queued", buildProgrammeParams(model));
    }
    
    private void sendPodcastError(PodcastEpisodeInfo model, String downloadErrorCode, String downloadErrorExtra) {
        HashMap<String, String> params = buildPodcastParams(model);
        params.put("download_error_code", downloadErrorCode);
        params.put("download_error_extra", downloadErrorExtra);
        
        sendEvent("error", params);
    }
    
    private void sendProgrammeError(ProgrammeInfo model, String downloadErrorCode, String downloadErrorExtra) {
        HashMap<String, String> params = buildProgrammeParams(model);
        params.put("download_error_code", downloadErrorCode);
        params.put("download_error_extra", downloadErrorExtra);
        
        sendEvent("error", params);
    }

    private void sendPodcastPause(PodcastEpisodeInfo model, String pauseCode) {
        HashMap<String, String> params = buildPodcastParams(model);
        params.put("pause_code", pauseCode);
        
        sendEvent("pause", params);
    }
    
    private void sendProgrammePause(ProgrammeInfo model, String pauseCode) {
        HashMap<String, String> params = buildProgrammeParams(model);
        params.put("pause_code", pauseCode);
        
        sendEvent("pause", params);
    }

    /**
     * Returns a callback bound to one error code and extra. Unlike the shared callbacks, it is
     * built anew for each state change.
     */
    private DownloadCallback createStateListener(final String errCode, final String extra) {
        return new DownloadCallback() {
            @Override
            public void onDownloadChanged(DownloadItemReader item) {
                sendProgrammeError(new ProgrammeInfo(item), errCode, extra);
            }

            @Override
            public void onStatusChanged(EpisodeDetails downloadedEpisode) {
                sendPodcastError(new PodcastEpisodeInfo(downloadedEpisode), errCode, extra);
            }
        };
    }
    
    private DownloadCallback createStateOnlyListener(final String pauseCode) {
        return new DownloadCallback() {
            
            @Override
            public void onDownloadChanged(DownloadItemReader item) {
                sendProgrammePause(new ProgrammeInfo(item), pauseCode);
            }

            @Override
            public void onStatusChanged(EpisodeDetails downloadedEpisode) {
                sendPodcastPause(new PodcastEpisodeInfo(downloadedEpisode), pauseCode);
            }
        };
    }
    
    /**
     * Lookup failures raise DownloadNotFoundException and are swallowed, so an unknown filename sends no
     * event at all.
     */
    private void dispatch(String filename, DownloadCallback cb) {
        try {
            downloadManager.addFile(filename, cb);
        } catch (DownloadNotFoundException e) {
            // Do nothing.
        }
    }

    private HashMap<String, String> buildProgrammeParams(ProgrammeInfo model) {
        // The capacity argument is only a sizing hint; the map still holds all four entries.
        // getTlec never returns null because ProgrammeInfo falls back to TlecId.NULL, so
        // stringValue can always be called here.
        HashMap<String, String> params = new HashMap<String, String>(3);

        params.put("tlec", model.getTlec().stringValue());
        params.put("event_master_brand", model.getStationId());
        params.put("episode_id", model.getProgrammeId());
        params.put("drm", String.valueOf(true));
        
        return params;
    }
    
    private HashMap<String, String> buildPodcastParams(PodcastEpisodeInfo model) {
        HashMap<String, String> params = new HashMap<String, String>(2);
        
        params.put("podcast_title", model.getSeriesTitle());
        params.put("podcast_episode_title", model.getEpisodeTitle());
        // drm "false" marks podcast events, as opposed to the "true" sent for programme events,
        // under the same event names.
        params.put("drm", String.valueOf(false));
        
        return params;
    }

    /**
     * Every download event shares this shape: the event name as the action, "download" as the
     * category, and a null first argument.
     */
    private void sendEvent(String event, HashMap<String, String> params) {
        tracker.trackAction(null, event, "download", params);
    }

    /**
     * Sends a page view with the download count and the current sort. When no sort is stored it
     * reports "default-date-added", which is distinct from an explicit "date-added". For example,
     * 3 downloads with an AZ sort give episode_count "3" and sort_order_criteria "atoz". A stored
     * value outside the three cases also keeps the default.
     */
    public void trackDownloadsPage() {
        int episodeCount = downloadManager.getCount();
        StringMap params = new StringMap("episode_count", Integer.toString(episodeCount));

        String sortOrder = "default-date-added";

        if (settings.hasDownloadsSort()) {
            switch (settings.getDownloadsSort()) {
                case DATE_ADDED:
                    sortOrder = "date-added";
                    break;
                case AZ:
                    sortOrder = "atoz";
                    break;
                case EXPIRY:
                    sortOrder = "expiry";
                    break;
            }

        }
        
        params.put("sort_order_criteria", sortOrder);
        
        tracker.trackPage("radio.downloads.page", params);
    }
    
    /**
     * Maps the stored DownloadBitrate to "low", "medium" or "high"; any other constant leaves the
     * empty string. getSettings must not return null, because switching on a null enum throws
     * NullPointerException.
     */
    private String downloadBitRateSetting() {
        String result = "";
        
        DownloadBitrate bitrate = settings.getSettings();
        switch (bitrate) {
            case LOW_DOWNLOAD: result = "low"; break;
            case MEDIUM_DOWNLOAD: result = "medium"; break;
            case HIGH_DOWNLOAD: result = "high"; break;
        }

        return result;
    }

}
