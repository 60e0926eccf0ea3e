/*
 * Loads a podcast episode's metadata for playback. loadForPlay gives the stored id and a
 * completion callback to the injected Tasker. When the task finishes, the episode with its image
 * URLs is wrapped in PodcastMetaData and passed to the listener. The Tasker decides how the load
 * runs.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.PodcastMetaData;

class PodcastLoader implements OnDemandLoader {

    private final String id;
    private final Tasker tasker;

    PodcastLoader(final String id, final Tasker tasker) {
        this.id = id;
        this.tasker = tasker;
    }

    @Override
    public void loadForPlay(final OnMetaDataLoadedForPlayListener metaDataListener) {
        // Nothing is returned here. The listener hears only through the completion callback, and
        // no failure path is wired up.
        tasker.startLoadTask(id, playProgramme(metaDataListener));
    }

    private ServiceTask.WhenFinished<PodcastEpisodeWithImageUrls> playProgramme(final OnMetaDataLoadedForPlayListener metaDataListener) {
        return new ServiceTask.WhenFinished<PodcastEpisodeWithImageUrls>() {
            @Override
            public void whenFinished(final PodcastEpisodeWithImageUrls result) {
                metaDataListener.onMetaDataLoadedForPlay(new PodcastMetaData(result));
            }
        };
    }

    public interface Tasker {
        void startLoadTask(String id, ServiceTask.WhenFinished<PodcastEpisodeWithImageUrls> whenFinished);
    }
}
