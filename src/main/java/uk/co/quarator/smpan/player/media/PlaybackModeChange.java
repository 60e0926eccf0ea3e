/*
 * Immutable description of newly loaded media (a Mode, a MediaType and a vpid), with a nested
 * listener interface for receiving it.
 */
package uk.co.quarator.smpan.player.media;

/**
 * Bus event published when new media is loaded: whether it is on demand or live, audio or video,
 * and its vpid.
 */
public final class PlaybackModeChange {

    public enum Mode {
        ON_DEMAND, LIVE
    }

    public enum MediaType {
        AUDIO, VIDEO
    }

    /**
     * Told of each mode change of the session it was given with.
     */
    public interface ModeChangeListener {
        void onModeChanged(PlaybackModeChange modeChange);
    }

    private final Mode mode;
    private final MediaType mediaType;
    /**
     * Stored as given. MediaIdentifier compares by its id string, but this class does not override
     * equals, so two changes compare only by identity.
     */
    private final MediaIdentifier vpid;

    public PlaybackModeChange(Mode mode, MediaType mediaType, MediaIdentifier vpid) {
        this.mode = mode;
        this.mediaType = mediaType;
        this.vpid = vpid;
    }

    public Mode getMode() {
        return mode;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public MediaIdentifier getVpid() {
        return vpid;
    }
}
