/*
 * Supplies the playable for one live station. requestPlayable first loads the Station through a
 * service task. It then asks the MediaLoader for a stream URL for the station's outlet and gives
 * the listener a live playable item built from that URL and its format. Expiry of the media
 * selection ends in onPlayListExpired; each other failure shown here ends in
 * onRetrievePlaylistFailed. The playable id is fixed from the station id at construction, so it
 * can be read before any request.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.UrlUtils;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.mediaselection.MediaLoader;
import uk.co.quarator.android.iplayerradiov2.mediaselection.StreamingFormat;
import uk.co.quarator.android.iplayerradiov2.mediaselection.errors.MediaSelectorException;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

class LivePlayableProvider implements MediaPlayer.PlayableProvider {

    private MediaLoader iprMediaSelector;
    private final StationsServices mediaPlaybackServices;
    private final StationId stationId;
    private final TaskQueue taskHandler;
    private final PlayableId playableId;

    public LivePlayableProvider(StationId stationId, StationsServices mediaPlaybackServices,
                                TaskQueue taskHandler, MediaLoader mediaSelector) {
        this.stationId = stationId;
        this.mediaPlaybackServices = mediaPlaybackServices;
        this.taskHandler = taskHandler;
        iprMediaSelector = mediaSelector;
        this.playableId = new PlayableId(stationId);
    }

    @Override
    public void requestPlayable(final MediaPlayer.OnPlayableReceivedListener listener) {
        mediaPlaybackServices.createStationTask(stationId, taskHandler)
                .doWhile(ServiceTask.alwaysTrue)
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception e) {
                        // A failure to load the station is reported the same way as a failed
                        // stream lookup.
                        listener.onRetrievePlaylistFailed();
                    }
                })
                .whenFinished(new ServiceTask.WhenFinished<Station>() {
                    @Override
                    public void whenFinished(Station station) {
                        onStationLoaded(station, listener);
                    }
                })
                .start();
    }

    private void onStationLoaded(final Station station, final MediaPlayer.OnPlayableReceivedListener listener) {
        // The stream lookup uses the station's outlet id, while the resulting item carries the
        // station id.
        iprMediaSelector.load(station.getOutletId(), new MediaLoader.LoadCallback() {
            @Override
            public void onSuccess(String url, StreamingFormat format) {
                try {
                    // A URL string that UrlUtils cannot convert throws BaseDataException and is
                    // reported as a failed playlist.
                    listener.onPlayableReceived(BBCiPlayerRadioPlayableItem.createLive(station.getId(),UrlUtils.toUrl(url), format));
                } catch (BaseDataException e) {
                    listener.onRetrievePlaylistFailed();
                }
            }

            @Override
            public void onError(MediaSelectorException exception) {
                listener.onRetrievePlaylistFailed();
            }

            @Override
            public void onExpired(MediaSelectorException exception) {
                // Expiry is reported separately from other selector errors.
                listener.onPlayListExpired();
            }
        });
    }

    @Override
    public PlayableId getPlayableId() {
        return playableId;
    }
}
