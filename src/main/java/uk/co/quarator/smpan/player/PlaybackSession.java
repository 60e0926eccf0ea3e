/*
 * Holds the configuration for one playback: identifiers, option objects, start position, display
 * mode, branding, listeners and the PlayerCore. Instances come from the package-private
 * constructor, normally reached through builder(), and no method shown reassigns a field
 * afterwards, so each session keeps what it was built with. Getters expose most fields, but
 * resolverOptions and sampleOptions have none here. equals and hashCode compare a chosen subset of
 * fields, and toString prints only two.
 */
package uk.co.quarator.smpan.player;

import uk.co.quarator.smpan.core.eventhandlers.EventHandlers;
import uk.co.quarator.smpan.eventhandlers.PlayerCore;
import uk.co.quarator.smpan.player.model.ContentOptions;
import uk.co.quarator.smpan.player.model.MediaContentIdentifier;
import uk.co.quarator.smpan.player.media.MediaIdentifier;
import uk.co.quarator.smpan.player.model.MediaOptions;
import uk.co.quarator.smpan.player.media.PlaybackModeChange.Mode;
import uk.co.quarator.smpan.player.media.PlaybackModeChange.ModeChangeListener;
import uk.co.quarator.smpan.player.model.PlaybackOptions;
import uk.co.quarator.smpan.player.model.ResolverOptions;
import uk.co.quarator.smpan.player.model.SampleOptions;
import uk.co.quarator.smpan.player.model.SessionOptions;
import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.ui.Branding;
import uk.co.quarator.smpan.ui.playoutwindow.PlaybackMode;

@SuppressWarnings("unused")
public final class PlaybackSession {

    private Branding renderer;
    private PlaybackMode playbackMode;
    private boolean autoplay;
    /**
     * Final together with mode; both are set only by the constructor.
     */
    private final MediaContentIdentifier mediaContentIdentifier;
    private MediaIdentifier mediaIdentifier;
    private MediaOptions mediaOptions;
    private PlaybackOptions playbackOptions;
    private ContentOptions contentOptions;
    private SessionOptions sessionOptions;
    private SampleOptions sampleOptions;
    private ResolverOptions resolverOptions;
    /**
     * The zero-millisecond initial value is always overwritten by the constructor, even when null
     * is passed.
     */
    private Position mediaPosition = Position.fromMillis(0L);
    private final Mode mode;
    private ModeChangeListener modeChangeListener;
    private EventHandlers eventHandlers;
    private PlayerCore playerCore;

    /**
     * Package-private, so only same-package code such as PlaybackSessionBuilder.build can create
     * sessions; it stores every argument as given, with no null checks.
     */
    PlaybackSession(MediaContentIdentifier mediaContentIdentifier,
                           MediaIdentifier mediaIdentifier,
                           MediaOptions mediaOptions,
                           PlaybackOptions playbackOptions,
                           ContentOptions contentOptions,
                           SessionOptions sessionOptions,
                           Position mediaPosition,
                           ResolverOptions resolverOptions,
                           SampleOptions sampleOptions,
                           Mode mode,
                           PlaybackMode playbackMode,
                           Branding renderer,
                           ModeChangeListener modeChangeListener,
                           boolean autoplay,
                           EventHandlers eventHandlers,
                           PlayerCore playerCore) {
        this.mediaContentIdentifier = mediaContentIdentifier;
        this.mediaIdentifier = mediaIdentifier;
        this.mediaOptions = mediaOptions;
        this.playbackOptions = playbackOptions;
        this.contentOptions = contentOptions;
        this.sessionOptions = sessionOptions;
        this.mediaPosition = mediaPosition;
        this.resolverOptions = resolverOptions;
        this.sampleOptions = sampleOptions;
        this.mode = mode;
        this.playbackMode = playbackMode;
        this.renderer = renderer;
        this.modeChangeListener = modeChangeListener;
        this.autoplay = autoplay;
        this.eventHandlers = eventHandlers;
        this.playerCore = playerCore;
    }

    /**
     * Starts a builder through its four-argument constructor, which supplies a MediaIdentifier
     * made from an empty string until withMediaIdentifier replaces it.
     */
    public static PlaybackSessionBuilder builder(MediaContentIdentifier mediaContentIdentifier, Mode mode, ModeChangeListener modeChangeListener, PlayerCore playerCore) {
        return new PlaybackSessionBuilder(mediaContentIdentifier, mode, modeChangeListener, playerCore);
    }

    public MediaContentIdentifier getMediaContentIdentifier() {
        return mediaContentIdentifier;
    }

    public MediaOptions getMediaOptions() {
        return mediaOptions;
    }

    public PlaybackOptions getPlaybackOptions() {
        return playbackOptions;
    }

    public ContentOptions getContentOptions() {
        return contentOptions;
    }

    public SessionOptions getSessionOptions() {
        return sessionOptions;
    }

    public Position getMediaPosition() {
        return mediaPosition;
    }

    public PlaybackMode getPlaybackMode() {
        return playbackMode;
    }

    /**
     * False unless the builder's withAutoplay set it.
     */
    public boolean isAutoplay() {
        return autoplay;
    }

    public MediaIdentifier getMediaIdentifier() {
        return mediaIdentifier;
    }

    public Mode getMode() {
        return mode;
    }

    public Branding getRenderer() {
        return renderer;
    }

    public ModeChangeListener getModeChangeListener() {
        return modeChangeListener;
    }

    public EventHandlers getEventHandlers() {
        return eventHandlers;
    }

    public PlayerCore getPlayerCore() {
        return playerCore;
    }

    /**
     * Includes only the content identifier and position, so two sessions that differ elsewhere can
     * print identically.
     */
    @Override
    final public String toString() {
        return "mediaContentIdentifier=" + mediaContentIdentifier +
                ", mediaPosition=" + mediaPosition;
    }

    /**
     * Compares nine values: the content and media identifiers, the five option objects other than
     * resolverOptions, the position and autoplay. mode, playbackMode, renderer, the listener,
     * eventHandlers and playerCore are ignored. Each reference uses a null-safe check in which two
     * nulls count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match; since the class is final, this behaves like an instanceof
        // check.
        if (o == null || getClass() != o.getClass()) return false;

        PlaybackSession that = (PlaybackSession) o;

        if (mediaContentIdentifier != null ? !mediaContentIdentifier.equals(that.mediaContentIdentifier) : that.mediaContentIdentifier != null)
            return false;
        if (mediaOptions != null ? !mediaOptions.equals(that.mediaOptions) : that.mediaOptions != null)
            return false;
        if (playbackOptions != null ? !playbackOptions.equals(that.playbackOptions) : that.playbackOptions != null)
            return false;
        if (contentOptions != null ? !contentOptions.equals(that.contentOptions) : that.contentOptions != null)
            return false;
        if (sessionOptions != null ? !sessionOptions.equals(that.sessionOptions) : that.sessionOptions != null)
            return false;
        if (mediaPosition != null ? !mediaPosition.equals(that.mediaPosition) : that.mediaPosition != null)
            return false;
        if (sampleOptions != null ? !sampleOptions.equals(that.sampleOptions) : that.sampleOptions != null)
            return false;
        if (that.autoplay != autoplay) return false;
        // Negated null-safe test: true when both mediaIdentifiers are null or equal.
        return !(mediaIdentifier != null ? !mediaIdentifier.equals(that.mediaIdentifier) : that.mediaIdentifier != null);
    }

    /**
     * Mixes the same nine values as equals, which keeps the hashes of equal sessions equal; adding
     * a field to one method without the other breaks that. Each step multiplies by 31 and adds the
     * field's hash, with null as 0 and autoplay as 1 or 0, so if all references are null and
     * autoplay is true, the result is 1.
     */
    @Override
    public int hashCode() {
        int result = mediaContentIdentifier != null ? mediaContentIdentifier.hashCode() : 0;
        result = 31 * result + (mediaOptions != null ? mediaOptions.hashCode() : 0);
        result = 31 * result + (playbackOptions != null ? playbackOptions.hashCode() : 0);
        result = 31 * result + (contentOptions != null ? contentOptions.hashCode() : 0);
        result = 31 * result + (sessionOptions != null ? sessionOptions.hashCode() : 0);
        result = 31 * result + (mediaPosition != null ? mediaPosition.hashCode() : 0);
        result = 31 * result + (mediaIdentifier != null ? mediaIdentifier.hashCode() : 0);
        result = 31 * result + (sampleOptions != null ? sampleOptions.hashCode() : 0);
        result = 31 * result + (autoplay ? 1 : 0);
        return result;
    }
}
