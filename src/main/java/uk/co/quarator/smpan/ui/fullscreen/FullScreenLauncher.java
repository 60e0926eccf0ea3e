/*
 * Abstraction for starting full-screen playout styled with a given theme.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import uk.co.quarator.smpan.ui.Theme;

public interface FullScreenLauncher {
    void launch(Theme theme);
}
