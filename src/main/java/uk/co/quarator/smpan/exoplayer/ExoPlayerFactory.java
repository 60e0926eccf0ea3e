/*
 * Creates a new ExoPlayerController on each register call and passes it straight to the callback's
 * onReady. Each controller uses the player from the ExoPlayerProvider, the shared renderer
 * registry and a DefaultSubtitleViewFactory.
 */
package uk.co.quarator.smpan.exoplayer;

import uk.co.quarator.smpan.Analytics;
import uk.co.quarator.smpan.analytics.Clock;
import uk.co.quarator.smpan.playback.control.PlayerHost;
import uk.co.quarator.smpan.ui.subtitle.display.DefaultSubtitleViewFactory;
import uk.co.quarator.smpan.ui.subtitle.display.SubtitleViewFactory;

public class ExoPlayerFactory implements PlayerHost {

    private final ExoPlayerProvider playerProvider;
    private final RendererRegistry rendererProvider;
    private final Clock eventSink;
    private final Analytics clock;

    public ExoPlayerFactory(ExoPlayerProvider playerProvider, RendererRegistry rendererProvider, Clock eventSink, Analytics clock) {

        this.playerProvider = playerProvider;
        this.rendererProvider = rendererProvider;
        this.eventSink = eventSink;
        this.clock = clock;
    }

    @Override
    public void register(PlayerHostCallback playerCallback) {
        SubtitleViewFactory subtitleViewFactory = new DefaultSubtitleViewFactory();
        // The Clock and Analytics fields go to the controller's position tracker, in the order of
        // the controller's parameter types.
        ExoPlayerController player = new ExoPlayerController(playerProvider.getPlayer(), rendererProvider, eventSink, clock, subtitleViewFactory);
        playerCallback.onReady(player);
    }

}
