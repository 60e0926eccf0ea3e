/*
 * Strategy for how full-screen playout enters, exits and reacts to playback changes. Each Mode
 * constant builds its own behaviour: FullScreen makes FullScreenBehaviour and FullScreenOnly makes
 * FullScreenOnlyBehaviour. Enums are Serializable, which lets IntentFullScreenLauncher put a Mode
 * into an intent extra.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import uk.co.quarator.smpan.SmpPlayer;

public interface ModeBehaviour {

    void enter(SmpPlayer player, FullScreenView view);

    void exit(SmpPlayer player, FullScreenView view, boolean playingVideo);

    void onPlayingChanged(SmpPlayer player, boolean playingVideo);

    enum Mode {
        FullScreen {
            @Override
            ModeBehaviour createBehaviour() {
                return new FullScreenBehaviour();
            }

        },
        FullScreenOnly {
            @Override
            ModeBehaviour createBehaviour() {
                return new FullScreenOnlyBehaviour();
            }

        };

        abstract ModeBehaviour createBehaviour();
    }

}
