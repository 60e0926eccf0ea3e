/*
 * Tracks whether full-screen playout is active and notifies listeners when it is entered or left.
 * enterFullScreen stores the current player in the activity's static PlayerHolder before
 * launching, because the activity reads it from there in onCreate. setPlayer must therefore be
 * called first; otherwise the activity gets null and FullScreenPlayout closes it at once. activate
 * only sets the flag, while deactivate clears it and fires onExit.
 */
package uk.co.quarator.smpan.ui.fullscreen;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.quarator.smpan.SmpPlayer;
import uk.co.quarator.smpan.ui.Theme;

public class FullScreenController {
    /**
     * The copy-on-write list lets a listener remove itself while a notification loop runs.
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    private List<FullScreenListener> listeners = new CopyOnWriteArrayList<>();
    private boolean fullScreenEnabled;
    private boolean active = false;
    private FullScreenLauncher launcher;
    private final FullScreenSettings settings;
    private SmpPlayer player;

    public FullScreenController(FullScreenLauncher launcher, FullScreenSettings settings) {
        this.launcher = launcher;
        this.settings = settings;
    }

    public void addListener(FullScreenListener listener) {
        listeners.add(listener);
    }

    public void enterFullScreen(Theme theme) {
        FullScreenPlayoutActivity.PlayerHolder.setPlayer(player);
        launcher.launch(theme);
        for (FullScreenListener listener : listeners) {
            listener.onEnter();
        }
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
        for (FullScreenListener listener: listeners) {
            listener.onExit();
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    public void removeListener(FullScreenListener listener) {
        listeners.remove(listener);
    }

    public void setPlayer(SmpPlayer player) {
        this.player = player;
    }
}
