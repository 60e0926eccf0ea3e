/*
 * Plays media on a cast device. start() resolves the current playable into cast metadata through
 * chained asynchronous service tasks and hands the result to CastDevice.loadMedia. Live playables
 * go from a station task to a now/next task to StationMetaData. Other playables are mapped to a
 * programme id through OnDemandVpidMap, then loaded by a programme task into ProgrammeMetaData.
 * Every call to start() increments startMarker, and every task is guarded by a condition that
 * compares the marker with the value it held when that condition was made. Listeners receive a
 * buffering notice at start and an error when loading fails.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.a.c.ai;
import uk.co.quarator.android.a.c.aj;
import uk.co.quarator.android.iplayerradiov2.b.e;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask.WhenFinished;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.BBCiPlayerRadioPlayableItem;
import uk.co.quarator.android.iplayerradiov2.playback.service.OnDemandVpidMap;
import uk.co.quarator.android.iplayerradiov2.playback.service.OnDemandVpidMap.ProgrammeIdNotFoundException;
import uk.co.quarator.android.iplayerradiov2.playback.service.switchablemediaplayer.ChromeCastMediaPlayer;
import uk.co.quarator.cast.BBCCastMetadata;

public final class ChromeCastMediaPlayerImpl implements ChromeCastMediaPlayer {

    final CastDevice castDeviceManager;
    private final StationsServices stationServices;
    private final ProgrammeServices programmeServices;
    private final BroadcastsServices broadcastsServices;
    private final e queue;
    private final OnDemandVpidMap onDemandVpidMap;
    /**
     * Listeners are appended with no duplicate check, so a listener added twice receives each
     * event twice.
     */
    List<ai> listeners = new ArrayList<>();
    private BBCiPlayerRadioPlayableItem playable;
    /**
     * A single instance serves every programme load because it holds only the player reference and
     * no per-call state.
     */
    private WhenFinished<Programme> playProgramme = new PlayProgrammeWhenFinished(this);
    /**
     * Starts at 0, so the first start() makes it 1.
     */
    int startMarker = 0;

    public ChromeCastMediaPlayerImpl(CastDevice castDeviceManager, StationsServices stationServices, ProgrammeServices programmeServices,
                                     BroadcastsServices broadcastsServices, e queue, OnDemandVpidMap onDemandVpidMap) {
        this.castDeviceManager = castDeviceManager;
        this.stationServices = stationServices;
        this.programmeServices = programmeServices;
        this.broadcastsServices = broadcastsServices;
        this.queue = queue;
        this.onDemandVpidMap = onDemandVpidMap;
    }

    @Override
    public boolean isChromeCastAttached() {
        return castDeviceManager.isConnectedToDevice();
    }

    @Override
    public void addPlaybackEventListener(ai playbackEventListener) {
        listeners.add(playbackEventListener);
    }

    @Override
    public void stop() {

    }

    @Override
    public void setPlayable(BBCiPlayerRadioPlayableItem playable) {
        this.playable = playable;
    }

    @Override
    public void seekTo(int i) {

    }

    @Override
    public void setVolume(float v) {

    }

    @Override
    public void start() {
        // The marker is incremented before any new task is created, so conditions made by earlier
        // starts compare unequal from now on. For example, a first start makes the marker 1 and
        // its conditions capture 1. A second start makes it 2, and those earlier conditions then
        // return false.
        startMarker += 1;
        notifyBuffering();
        // setPlayable must have been called first; notifyBuffering above already dereferences
        // playable.
        if (playable.isLive()) {
            loadStationForPlayback(playable.getId());
        } else {
            try {
                loadProgrammeForPlayback(playable.getId());
            } catch (ProgrammeIdNotFoundException e) {
                // The id lookup throws synchronously, before any task exists, so the error handler
                // is invoked directly with the exception to inform listeners.
                notifyStopped(playable.getId()).onException(e);
            }
        }
    }

    @Override
    public void release() {

    }

    private void loadProgrammeForPlayback(String playableId) throws ProgrammeIdNotFoundException {
        // Throws ProgrammeIdNotFoundException when the map has no entry for the id; start()
        // catches it.
        String programmeId = onDemandVpidMap.getProgrammeId(playableId);
        ServiceTask<Programme> programmeServiceTask = programmeServices.createProgrammeTask(programmeId, queue);
        // The guard condition is built here, during start(), so it captures the marker of this
        // start.
        programmeServiceTask.whenFinished(playProgramme).onException(notifyStopped(playableId)).doWhile(startMarkerDoesNotChange()).start();
    }

    private void loadStationForPlayback(String playableId) {
        ServiceTask<Station> stationServiceTask = stationServices.createStationTask(playableId, queue);
        // When the station task succeeds, the resulting Station drives the now/next load. A
        // failure reports an error under the playable id.
        stationServiceTask.whenFinished(loadCurrentStationProgrammeForPlayback()).onException(notifyStopped(playableId)).doWhile(startMarkerDoesNotChange()).start();
    }

    void loadCurrentStationProgrammeForPlayback(Station station) {
        ServiceTask<NowNext> nowNextServiceTask = broadcastsServices.createNowNextTask(station.getId(), queue);
        // This guard is built when the station result arrives, capturing the marker as it stands
        // at that moment. Errors here are reported under the station's id rather than the playable
        // id.
        nowNextServiceTask.whenFinished(playStation(station)).onException(notifyStopped(station.getId())).doWhile(startMarkerDoesNotChange()).start();
    }

    private WhenFinished<Station> loadCurrentStationProgrammeForPlayback() {
        return new ServiceTask.WhenFinished<Station>() {
            @Override
            public void whenFinished(Station result) {
                loadCurrentStationProgrammeForPlayback(result);
            }
        };
    }

    @NonNull
    private WhenFinished<NowNext> playStation(final Station station) {
        return new WhenFinished<NowNext>() {
            @Override
            public void whenFinished(NowNext nowNext) {
                castDeviceManager.loadMedia(getStationMetaData(nowNext, station));
            }
        };
    }

    @NonNull
    StationMetaData getStationMetaData(NowNext nowNext, Station station) {
        // If a current programme exists, the metadata includes it; otherwise only the station is
        // used. getNowUnchecked is reached only after hasNow returned true.
        return nowNext.hasNow() ? new StationMetaData(station, nowNext.getNowUnchecked()) : new StationMetaData(station);
    }

    private void notifyBuffering() {
        // Runs synchronously inside start(), before any service task is created.
        for (ai listener : listeners) {
            listener.onPlayerStateUpdated(playable.getId(), aj.BUFFERING, aj.IDLE);
        }
    }

    // Tasks keep running only until start() is called again.
    private ServiceTask.Condition startMarkerDoesNotChange() {
        // The marker is copied into a final local, so the condition compares the live field
        // against its value at creation time.
        final int initialStartMarker = this.startMarker;
        return new ServiceTask.Condition() {
            @Override
            public boolean isTrue() {
                return startMarker == initialStartMarker;
            }
        };
    }

    /**
     * The parameter shadows the playable field. Errors report the id captured here, even if
     * setPlayable has since changed the field.
     */
    private ServiceTask.OnException notifyStopped(final String playable) {
        return new ServiceTask.OnException() {
            @Override
            public void onException(Exception e) {
                for (ai listener : listeners) {
                    listener.onPlaybackError(playable);
                }
            }
        };
    }

    static class PlayProgrammeWhenFinished implements WhenFinished<Programme> {
        final ChromeCastMediaPlayerImpl player;

        PlayProgrammeWhenFinished(ChromeCastMediaPlayerImpl player) {
            this.player = player;
        }

        @Override
        public void whenFinished(Programme programme) {
            player.castDeviceManager.loadMedia(new ProgrammeMetaData(programme));
        }
    }

    /**
     * The player relies only on a connection check and loadMedia, so any device wrapper providing
     * those two operations can be injected.
     */
    public interface CastDevice {
        boolean isConnectedToDevice();

        void loadMedia(BBCCastMetadata metaData);
    }

}
