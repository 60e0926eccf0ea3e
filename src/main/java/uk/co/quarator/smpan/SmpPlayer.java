/*
 * Control surface of the player: a session is loaded, then playback is driven by play, pause,
 * seekTo, stop and setVolume, and suspend pauses playback that depends on the screen. Because it
 * extends PlayerListener, a player can itself be registered wherever a listener is expected.
 */
package uk.co.quarator.smpan;

import uk.co.quarator.smpan.playback.model.Position;
import uk.co.quarator.smpan.player.PlaybackSession;
import uk.co.quarator.smpan.ui.chrome.PlayoutWindowController;
import uk.co.quarator.smpan.ui.fullscreen.FullScreenController;

/**
 * The media player: loads a session's media and plays, pauses, seeks and stops it, telling the
 * listeners registered through PlayerListener what happens. SmpFactory builds one.
 */
public interface SmpPlayer extends PlayerListener {

    void load(PlaybackSession session);

    void play();

    void pause();

    void stop();

    void seekTo(Position position);

    void setVolume(float volume);

    /**
     * Pauses playback that cannot go on without the screen, such as video when its view stops.
     */
    void suspend();

    FullScreenController getFullScreenController();

    PlayoutWindowController getPlayoutWindowController();
}
