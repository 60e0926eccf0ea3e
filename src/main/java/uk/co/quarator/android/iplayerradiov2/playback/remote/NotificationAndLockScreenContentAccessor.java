/*
 * Tracks which item is playing (a live station, an on-demand programme or a podcast episode) in a
 * broadcastMode field plus id fields. It loads text and images for that item through the model
 * services and pushes the results to a NotificationAndLockScreenContentReceiver. Live playback
 * runs a chain of steps: the station gives the station title, now/next gives the current
 * programme, the programme gives the live text, and while playing the now-playing track gives the
 * track text and track image. Each asynchronous request captures the ids at the time it is made
 * and attaches a condition that compares them with the current fields, so a request for an item
 * that has since been replaced can be recognised. Start methods reset the receiver only when the
 * item really changes.
 */
package uk.co.quarator.android.iplayerradiov2.playback.remote;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.PodcastEpisode;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.TrackUtil;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.TrackServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.remote.notifications.BroadcastMode;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class NotificationAndLockScreenContentAccessor {

    private static final String TAG = NotificationAndLockScreenContentAccessor.class.getCanonicalName();
    /**
     * Sole destination of every piece of text and every image this class produces.
     */
    private final NotificationAndLockScreenContentReceiver notificationAndLockScreenContentReceiver;
    private StationsServices stationServices;
    private StationId stationId;
    private final BroadcastsServices broadcastServices;
    private final TaskQueue taskQueue;
    private ProgrammeId programmeId;
    private final TrackServices trackServices;
    /**
     * Set only when a live station loads, yet it is also passed as the station title for on-demand
     * and podcast text.
     */
    private String stationTitle;
    /**
     * The last track accepted by onNowPlayingLoaded; requestTrackImage reads it, and its condition
     * compares against it.
     */
    private Track nowPlayingTrack;
    private final ProgrammeServices programmeServices;
    private final PodcastServices podcastServices;
    /**
     * When false, onLiveProgrammeLoaded skips the now-playing track lookup, so live text stays at
     * programme level.
     */
    private boolean playing;
    private String podcastId;
    /**
     * Starts as LIVE, which matters for the first live start: a LIVE mode together with a matching
     * stationId skips the reset.
     */
    private BroadcastMode broadcastMode = BroadcastMode.LIVE;
    /**
     * Stop events are only acted on while this is true.
     */
    private boolean notificationVisible = false;

    public NotificationAndLockScreenContentAccessor(ModelServices modelServices,
        TaskQueue taskQueue,
        NotificationAndLockScreenContentReceiver notificationAndLockScreenContentReceiver) {
        // StationId.NULL rather than null, so the equals and stringValue calls on this field never
        // meet null.
        stationId = StationId.NULL;
        this.notificationAndLockScreenContentReceiver = notificationAndLockScreenContentReceiver;
        broadcastServices = modelServices.getBroadcastsServices();
        stationServices = modelServices.getStationsServices();
        programmeServices = modelServices.getProgrammeServices();
        podcastServices = modelServices.getPodcastServices();
        trackServices = modelServices.getTrackServices();
        this.taskQueue = taskQueue;
    }

    public void onLiveStationPlaybackStarting(StationId stationId) {
        // Restarting the station that is already shown keeps the current content; switching
        // station or mode clears the receiver first.
        if (!controllerIsForLiveStation(stationId)) {
            notificationAndLockScreenContentReceiver.reset();
        }
        playing = true;
        // The mode must be set before the requests below, because their conditions check isLive().
        broadcastMode = BroadcastMode.LIVE;
        setStationId(stationId);
        requestStationsForLive();
        requestStationLogo();
    }

    private void setStationId(StationId stationId) {
        // Normalising null to StationId.NULL matters because the loaded-handlers compare against
        // StationId.NULL by reference.
        if (stationId == null) {
            this.stationId = StationId.NULL;
        } else {
            this.stationId = stationId;
        }
    }

    private boolean controllerIsForLiveStation(StationId stationId) {
        return broadcastMode == BroadcastMode.LIVE && this.stationId.equals(stationId);
    }

    public void onOnDemandPlaybackStarting(ProgrammeId programmeId) {
        // As with live playback, the receiver is reset only when switching to a different
        // programme or from another mode.
        if (!controllerIsForOnDemandProgramme(programmeId)) {
            notificationAndLockScreenContentReceiver.reset();
        }
        playing = true;
        this.programmeId = programmeId;
        this.broadcastMode = BroadcastMode.ON_DEMAND;
        requestProgrammeForOnDemandView();
        requestProgrammeImage();
    }

    public void onPlayQueueItemChanged(Playable item) {
        // No reset and no change to playing happen here. An item that is neither on demand nor a
        // podcast leaves everything unchanged, and the podcast branch updates only podcastId.
        if (item.isOnDemand()) {
            programmeId = item.getProgrammeId();
            broadcastMode = BroadcastMode.ON_DEMAND;
            requestProgrammeForOnDemandView();
            requestProgrammeImage();
        } else if (item.isPodcast()) {
            podcastId = item.getPodcastId();
            requestPodcastEpisodeForPodcastView();
            requestPodcastImage();
        }
    }

    private boolean controllerIsForOnDemandProgramme(ProgrammeId programmeId) {
        // The argument's equals is called, so a stored programmeId of null compares as false here.
        return isOnDemand() && programmeId.equals(this.programmeId);
    }

    public void onPodcastPlaybackStarting(String podcastId) {
        if (!controllerIsForPodcast(podcastId)) {
            notificationAndLockScreenContentReceiver.reset();
        }
        playing = true;
        this.podcastId = podcastId;
        broadcastMode = BroadcastMode.PODCAST;
        requestPodcastEpisodeForPodcastView();
        requestPodcastImage();
    }

    private boolean controllerIsForPodcast(String podcastId) {
        return isPodcast() && podcastId.equals(this.podcastId);
    }

    /**
     * Called when the live programme may have changed; it re-runs only the now/next part of the
     * chain, not the station lookup.
     */
    public void onStationProgrammeChangedAndNetworkRequestAllowed() {
        requestLiveProgrammeInfo();
    }

    /**
     * Refreshes the logo and re-runs now/next, which reaches the track lookup again through
     * onLiveProgrammeLoaded while playing is true.
     */
    public void onNowPlayingTrackCheckRequired() {
        requestStationLogo();
        requestLiveProgrammeInfo();
    }

    public void onPlaybackStopped(final PlayableId playableId) {
        // Stop events for the item shown are ignored unless the notification is visible. For the
        // live station, playing is cleared before re-requesting, so the refreshed chain stops at
        // programme text instead of track text.
        if (notificationVisible) {
            if (playableIsMyStationId(playableId.stringValue())) {
                playing = false;
                requestStationLogo();
                requestLiveProgrammeInfo();
            } else if (playableIsMyProgrammeId(playableId.stringValue()) || playableIsMyPodcastId(playableId.stringValue())) {
                playing = false;
            }
        }
    }

    private boolean playableIsMyProgrammeId(String programmeId) {
        // The stop event's id is compared as a string against the stored programme's string value.
        return isOnDemand() && programmeId.equals(this.programmeId.stringValue());
    }

    private boolean playableIsMyPodcastId(String podcastId) {
        return isPodcast() && podcastId.equals(this.podcastId);
    }

    private boolean playableIsMyStationId(String stationId) {
        return isLive() && controllerIsForStation(stationId);
    }

    private void requestLiveProgrammeInfo() {

        // Captured so the validity check can tell whether the station has changed by the time the
        // result arrives.
        final StationId initialStationId = stationId;

        // Fully qualified because this TaskQueue type differs from the imported tasks.TaskQueue
        // used by the other requests.
        uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> nowNextTask = createNowNextTask(initialStationId);

        nowNextTask.setOnModelLoadedListener(new ModelLoadedListener<NowNext>() {
            @Override
            public void onModelLoaded(NowNext nowNext) {
                onNowNextLoaded(nowNext);
            }
        });

        nowNextTask.setValidityChecker(new ValidityCheck() {
            @Override
            public boolean isValid() {
                // Valid only while still in live mode on the station the request was made for.
                return isLive() && controllerIsForStation(initialStationId);
            }
        });

        // Placed at the front of the queue, ahead of tasks already waiting.
        nowNextTask.enqueueAtFront(taskQueue);
    }

    private void onNowNextLoaded(NowNext nowNext) {
        // Without a current broadcast nothing changes and the previous programme text stays.
        if (nowNext.hasNow()) {
            Broadcast now = nowNext.getNowUnchecked();
            // Replacing programmeId makes the conditions of any earlier programme requests false,
            // because they compare their captured id with this field.
            programmeId = new ProgrammeId(now.getEpisodePid());
            requestProgrammeForLiveView();
            requestProgrammeImage();
        }
    }

    private void requestProgrammeImage() {
        final ProgrammeId initialProgrammeId = programmeId;
        ServiceTask<BitmapHolder> programmeImageTask = programmeServices.createProgrammeImageTask(
            initialProgrammeId, taskQueue
        );

        // This condition checks only the programme id, not the mode, so one helper serves both
        // live and on-demand images.
        programmeImageTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return initialProgrammeId.equals(programmeId);
            }
        });

        programmeImageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder programmeImage) {
                notificationAndLockScreenContentReceiver.setProgrammeImage(programmeImage);
            }
        });

        programmeImageTask.start();
    }

    private void requestPodcastImage() {
        final String initialPodcastId = podcastId;
        ServiceTask<BitmapHolder> podcastEpisodeImageTask = podcastServices.createPodcastEpisodeImageTask(initialPodcastId, taskQueue);

        podcastEpisodeImageTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return initialPodcastId.equals(podcastId);
            }
        });

        podcastEpisodeImageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder podcastImage) {
                notificationAndLockScreenContentReceiver.setPodcastImage(podcastImage);
            }
        });

        // A failure is only logged; the receiver keeps whatever image it had.
        podcastEpisodeImageTask.onException(new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                Logger.debug(TAG, "No podcast image found");
            }
        });

        podcastEpisodeImageTask.start();
    }

    private uk.co.quarator.android.iplayerradiov2.dataaccess.feed.TaskQueue<NowNext> createNowNextTask(StationId stationId) {
        return broadcastServices.createNowNextTask(stationId);
    }

    private boolean controllerIsForStation(String stationId) {
        return this.stationId.stringValue().equals(stationId);
    }

    private boolean controllerIsForStation(StationId stationId) {
        return this.stationId.equals(stationId);
    }

    private void requestNowPlayingTrack() {
        final StationId initialStationId = stationId;

        trackServices.createNowPlayingTask(initialStationId, taskQueue)
                .doWhile(new ServiceTask.Condition() {
                    @Override
                    public boolean isTrue() {
                        // Same guard as now/next: still live and on the captured station.
                        return isLive() && controllerIsForStation(initialStationId);
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<Track>() {
                    @Override
                    public void whenFinished(Track model) {
                        onNowPlayingLoaded(model);
                    }
                })
                .start();
    }

    private void onNowPlayingLoaded(Track nowPlayingTrack) {
        // Tracks without info, or that are not currently playing, are ignored, leaving the
        // programme text in place.
        if (nowPlayingTrack.hasTrackInfo() && nowPlayingTrack.isPlaying()) {
            this.nowPlayingTrack = nowPlayingTrack;
            notificationAndLockScreenContentReceiver.setNowPlayingTrackText(
                    stationTitle,
                    nowPlayingTrack.getTrackDisplayTitle(),
                    nowPlayingTrack.getArtistDisplayTitle()
            );
            // A track image is requested only when there is a record id to look it up by.
            if (this.nowPlayingTrack.hasRecordId()) {
                requestTrackImage();
            }
        }
    }

    private void requestTrackImage() {

        final StationId initialStationId = stationId;
        final Track initialTrack = nowPlayingTrack;

        ServiceTask<BitmapHolder> trackImageTask = trackServices.createTrackImageTask(
            initialTrack.getRecordId(), taskQueue
        );

        trackImageTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // The image is tied to the station and also to the track, so a newer track
                // replaces the older request's relevance.
                return isLive() && controllerIsForStation(initialStationId)
                    && TrackUtil.isSameTrack(initialTrack, nowPlayingTrack);
            }
        });

        trackImageTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder taskResult) {
                notificationAndLockScreenContentReceiver.setTrackImage(taskResult);
            }
        });

        trackImageTask.start();
    }

    private void setOnDemandStationContent(String programmeTitle, String stationText) {
        // Passes the stationTitle field together with the programme title and its secondary info.
        notificationAndLockScreenContentReceiver.setOnDemandText(stationTitle, programmeTitle, stationText);
    }

    private void setLiveStationContent(String nowPlayingTitle, String sectionTitle, String stationText) {
        // The arguments are forwarded in the same order the receiver declares: station title,
        // programme title, sub-heading.
        notificationAndLockScreenContentReceiver.setLiveStationText(nowPlayingTitle, sectionTitle, stationText);
    }

    private void setPodcastStationContent(String seriesTitle, String episodeTitle) {
        notificationAndLockScreenContentReceiver.setPodcastText(stationTitle, seriesTitle, episodeTitle);
    }

    /**
     * Passed straight through; this class keeps no button state.
     */
    public void setPreviousAndNextState(boolean previousEnabled, boolean nextEnabled) {
        notificationAndLockScreenContentReceiver.setPreviousAndNextButtonState(previousEnabled, nextEnabled);
    }

    private void requestStationsForLive() {

        final StationId initStationId = stationId;

        ServiceTask<Station> serviceTask = stationServices.createStationTask(initStationId, taskQueue);
        serviceTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // The station lookup is tied to live mode and the captured station.
                return isLive() && controllerIsForStation(initStationId);
            }
        });

        serviceTask.whenFinished(new ServiceTask.WhenFinished<Station>() {
            @Override
            public void whenFinished(Station taskResult) {
                onStationLoadedForLive(taskResult);
            }
        });

        serviceTask.start();

    }

    private void onStationLoadedForLive(Station taskResult) {
        // Only after the short title is known does the now/next request run, so the live text it
        // leads to carries the station title.
        stationTitle = taskResult.getShortTitle();
        requestLiveProgrammeInfo();
    }

    private void requestStationLogo() {

        final StationId initialStationId = stationId;

        // Always asks for the circular colour variant, using the current stationId, which still
        // equals the captured value at this point.
        ServiceTask<BitmapHolder> serviceTask = stationServices.createStationImageTask(
                StationImageType.CIRCULAR_COLOUR, stationId, taskQueue
        );

        serviceTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // Checks the station only and not the mode, so on-demand and podcast items can
                // show their station's logo too.
                return controllerIsForStation(initialStationId);
            }
        });

        serviceTask.whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder taskResult) {
                notificationAndLockScreenContentReceiver.setStationImage(taskResult);
            }
        });

        serviceTask.start();

    }

    private boolean isLive() {
        return broadcastMode == BroadcastMode.LIVE;
    }

    private boolean isOnDemand() {
        return broadcastMode == BroadcastMode.ON_DEMAND;
    }

    private boolean isPodcast() {
        return broadcastMode == BroadcastMode.PODCAST;
    }

    private void requestProgrammeForOnDemandView() {

        final ProgrammeId initialProgrammeId = programmeId;

        // Looks up the programme for an on-demand item; its result drives
        // onOnDemandProgrammeLoaded.
        ServiceTask<Programme> programmeTask = programmeServices.createProgrammeTask(initialProgrammeId, taskQueue);

        programmeTask.whenFinished(new ServiceTask.WhenFinished<Programme>() {
            @Override
            public void whenFinished(Programme programme) {
                onOnDemandProgrammeLoaded(programme);
            }
        });

        programmeTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // Valid only while still on demand for the captured programme.
                return isOnDemand() && initialProgrammeId.equals(programmeId);
            }
        });

        programmeTask.start();

    }

    private void onOnDemandProgrammeLoaded(Programme programme) {
        // The programme's station replaces stationId, which decides whether a logo or the default
        // image follows.
        setStationId(programme.getStationId());
        // Sends the programme's display title together with its secondary short display info.
        setOnDemandStationContent(programme.getDisplayTitle(), programme.getSecondaryShortDisplayInfo());
        // A programme without a station gets the default image instead of a logo.
        if (stationId != StationId.NULL) {
            requestStationLogo();
        } else {
            notificationAndLockScreenContentReceiver.setDefaultImage();
        }
    }

    private void requestProgrammeForLiveView() {

        final ProgrammeId initialProgrammeId = programmeId;

        ServiceTask<Programme> programmeTask = programmeServices.createProgrammeTask(initialProgrammeId, taskQueue);

        programmeTask.whenFinished(new ServiceTask.WhenFinished<Programme>() {
            @Override
            public void whenFinished(Programme programme) {
                onLiveProgrammeLoaded(programme);
            }
        });

        programmeTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // Valid only while still live on the captured programme.
                return isLive() && initialProgrammeId.equals(programmeId);
            }
        });

        programmeTask.start();
    }

    private void onLiveProgrammeLoaded(Programme programme) {
        setLiveStationContent(stationTitle, programme.getDisplayTitle(), programme.getSecondaryShortDisplayInfo());
        // Only while playing does the chain go on to the now-playing track; after a stop the live
        // text ends at programme level.
        if (playing) {
            requestNowPlayingTrack();
        }
    }

    private void requestPodcastEpisodeForPodcastView() {
        final String initialPodcastId = podcastId;

        ServiceTask<PodcastEpisode> podcastEpisodeTask = podcastServices.createPodcastEpisodeTask(initialPodcastId, taskQueue);

        podcastEpisodeTask.whenFinished(new ServiceTask.WhenFinished<PodcastEpisode>() {
            @Override
            public void whenFinished(PodcastEpisode model) {
                onPodcastEpisodeLoaded(model);
            }
        });

        podcastEpisodeTask.doWhile(new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                // Valid only while in podcast mode for the captured podcast id.
                return isPodcast() && initialPodcastId.equals(podcastId);
            }
        });

        podcastEpisodeTask.start();
    }

    private void onPodcastEpisodeLoaded(PodcastEpisode episode) {
        // The episode's station decides whether a station logo or the default image follows.
        setStationId(episode.getStationId());
        setPodcastStationContent(episode.getSeriesTitle(), episode.getEpisodeTitle());
        if (stationId != StationId.NULL) {
            requestStationLogo();
        } else {
            notificationAndLockScreenContentReceiver.setDefaultImage();
        }
    }

    /**
     * Updated from outside; only onPlaybackStopped reads it.
     */
    public void setNotificationVisible(boolean notificationVisible) {
        this.notificationVisible = notificationVisible;
    }
}
