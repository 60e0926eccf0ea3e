package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

/**
 * An interface for a loader of media items to be played back on the cast device.
 * The OnMetaDataLoadedForPlayListener is called when the metadata has been loaded
 * so that the media can be played.
 */
public interface OnDemandLoader {
    /**
     * This extends Throwable rather than Exception, so catch (Exception e) blocks will not catch
     * it. It must be caught explicitly.
     */
    class LoadForPlayFailedException extends Throwable {
        public LoadForPlayFailedException(Throwable throwable) {
            super(throwable);
        }
    }

    /**
     * The listener may be called later or never. A failure to start the load is thrown here
     * instead.
     */
    void loadForPlay(OnMetaDataLoadedForPlayListener metaDataLoadedForPlayListener) throws LoadForPlayFailedException;
}
