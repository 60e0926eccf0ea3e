/*
 * Loads a programme's metadata for playback. The stored programme id and a completion callback go
 * to the injected Tasker, and the finished ProgrammeWithImageUrls is wrapped in ProgrammeMetaData
 * for the listener. A Tasker that cannot start the load throws TaskerException. loadForPlay turns
 * that into LoadForPlayFailedException, so callers only handle the loader's own failure type.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.ProgrammeMetaData;

class ProgrammeLoader implements OnDemandLoader {

    private final ProgrammeId pid;
    private final Tasker tasker;

    ProgrammeLoader(final ProgrammeId pid, final Tasker tasker) {
        this.pid = pid;
        this.tasker = tasker;
    }

    @Override
    public void loadForPlay(final OnMetaDataLoadedForPlayListener metaDataListener) throws LoadForPlayFailedException {
        try {
            tasker.startProgrammeLoadTask(pid, playProgramme(metaDataListener));
        } catch (final TaskerException e) {
            // The TaskerException is kept as the cause, so the underlying failure stays visible to
            // whoever catches LoadForPlayFailedException.
            throw new LoadForPlayFailedException(e);
        }
    }

    private ServiceTask.WhenFinished<ProgrammeWithImageUrls> playProgramme(final OnMetaDataLoadedForPlayListener metaDataListener) {
        return new ServiceTask.WhenFinished<ProgrammeWithImageUrls>() {
            @Override
            public void whenFinished(final ProgrammeWithImageUrls result) {
                metaDataListener.onMetaDataLoadedForPlay(new ProgrammeMetaData(result));
            }
        };
    }

    public interface Tasker {
        void startProgrammeLoadTask(ProgrammeId pid, ServiceTask.WhenFinished<ProgrammeWithImageUrls> whenFinished) throws TaskerException;
    }

    public static class TaskerException extends Throwable {
        public TaskerException(Throwable cause) {
            super(cause);
        }
    }
}
