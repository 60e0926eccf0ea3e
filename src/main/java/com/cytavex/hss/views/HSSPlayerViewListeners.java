/*
 * A non-instantiable namespace: the private constructor stops instances, and the nested interfaces
 * are referred to as HSSPlayerViewListeners.OnCloseEventListener and so on.
 */
package com.cytavex.hss.views;

/**
 * Listeners the host of an HSSPlayerView may set on it.
 */
public final class HSSPlayerViewListeners {
    private HSSPlayerViewListeners() {
    }

    /** Told when the user presses the close button. */
    public interface OnCloseEventListener {
        void onCloseButtonClicked();
    }

    /** Set by a host that follows the view's switches between fullscreen and windowed. */
    public interface OnFullscreenListener {
    }

    /** Lets the host show its own track menus; returning true means it did. */
    public interface OnTrackSelectionListener {
        boolean onAudioTrackSelectorRequested();

        /**
         * Called separately for captions, so a host may show its own menu for one kind of track
         * and return false for the other.
         */
        boolean onCaptionsTrackSelectorRequested();
    }
}
