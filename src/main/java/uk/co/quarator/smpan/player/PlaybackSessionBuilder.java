/*
 * Collects PlaybackSession settings through chained with-methods, each storing its argument and
 * returning this builder, then creates the session in build. Defaults are set up front for
 * position, event handlers, resolver options and sample options, plus a MediaIdentifier made from
 * an empty string when the four-argument constructor is used. build fills in branding and playback
 * mode if they are unset. The mode, listener and PlayerCore come only from a constructor.
 */
package uk.co.quarator.smpan.player;

import java.util.HashMap;

import uk.co.quarator.branding.R;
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

public final class PlaybackSessionBuilder {


    private final Mode mode;
    private Branding renderer;
    private PlaybackMode playbackMode;
    private boolean autoplay;

    private MediaContentIdentifier mediaContentIdentifier;
    private MediaIdentifier mediaIdentifier;
    private MediaOptions mediaOptions;
    private PlaybackOptions playbackOptions;
    private ContentOptions contentOptions;
    private SessionOptions sessionOptions;
    private SampleOptions sampleOptions;
    private ResolverOptions resolverOptions;
    private Position mediaPosition = Position.DEFAULT;
    private final ModeChangeListener modeChangeListener;
    /**
     * Built from an empty HashMap, and no method here changes it, so every session gets handlers
     * made from an empty map.
     */
    private EventHandlers eventHandlers = EventHandlers.from(new HashMap<>());
    private PlayerCore playerCore;

    /**
     * Resolver and sample options start at their DEFAULT constants; no method here replaces them,
     * so every built session carries those.
     */
    PlaybackSessionBuilder(MediaContentIdentifier mediaContentIdentifier,
                           MediaIdentifier mediaIdentifier,
                           Mode mode,
                           ModeChangeListener modeChangeListener,
                           PlayerCore playerCore) {
        this.resolverOptions = ResolverOptions.DEFAULT;
        this.sampleOptions = SampleOptions.DEFAULT;
        this.mediaContentIdentifier = mediaContentIdentifier;
        this.mediaIdentifier = mediaIdentifier;
        this.mode = mode;
        this.modeChangeListener = modeChangeListener;
        this.playerCore = playerCore;
    }

    /**
     * Delegates with a MediaIdentifier made from an empty string; PlaybackSession.builder uses
     * this constructor.
     */
    PlaybackSessionBuilder(MediaContentIdentifier mediaContentIdentifier, Mode mode, ModeChangeListener modeChangeListener, PlayerCore playerCore) {
        this(mediaContentIdentifier, new MediaIdentifier(""), mode, modeChangeListener, playerCore);
    }

    /**
     * Each with-method stores its argument unchecked, so a null passed in is kept and handed to
     * the session as null.
     */
    public final PlaybackSessionBuilder withMediaOptions(MediaOptions mediaOptions) {
        this.mediaOptions = mediaOptions;
        return this;
    }

    public final PlaybackSessionBuilder withPlaybackOptions(PlaybackOptions playbackOptions) {
        this.playbackOptions = playbackOptions;
        return this;
    }

    public final PlaybackSessionBuilder withContentOptions(ContentOptions contentOptions) {
        this.contentOptions = contentOptions;
        return this;
    }

    public final PlaybackSessionBuilder withSessionOptions(SessionOptions sessionOptions) {
        this.sessionOptions = sessionOptions;
        return this;
    }

    /**
     * Replaces the Position.DEFAULT start; a null is stored as is.
     */
    public final PlaybackSessionBuilder withMediaPosition(Position mediaPosition) {
        this.mediaPosition = mediaPosition;
        return this;
    }

    public PlaybackSessionBuilder withRenderer(Branding renderer) {
        this.renderer = renderer;
        return this;
    }

    /**
     * Writes the missing renderer and playback mode into the builder's own fields, so a later
     * build call reuses the same Branding instance. Within this class playbackMode is assigned
     * only here, so every session gets center-fit mode. Arguments must follow the PlaybackSession
     * constructor's order; swapping two of the same type would still compile. Nothing else is
     * checked for null.
     */
    public final PlaybackSession build() {
        if (renderer == null) {
            renderer = new Branding(R.style.smp_branding);
        }
        if (playbackMode == null) {
            playbackMode = PlaybackMode.PLAYBACK_MODE_CENTER_FIT;
        }
        return new PlaybackSession(mediaContentIdentifier, mediaIdentifier, mediaOptions, playbackOptions,
                contentOptions, sessionOptions, mediaPosition, resolverOptions, sampleOptions, mode,
                playbackMode, renderer, modeChangeListener, autoplay, eventHandlers, playerCore);
    }

    public PlaybackSessionBuilder withMediaIdentifier(MediaIdentifier mediaIdentifier) {
        this.mediaIdentifier = mediaIdentifier;
        return this;
    }

    /**
     * Autoplay stays false unless this is called.
     */
    public PlaybackSessionBuilder withAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
        return this;
    }
}
