/*
 * Forwards each PlaybackListener2 callback unchanged to the matching PlaybackCoordinator method;
 * PlayerConnection installs it as the state listener on every player it attaches, so player state
 * reaches the coordinator.
 */
package uk.co.quarator.smpan.playback;

import uk.co.quarator.smpan.playback.control.PlaybackListener2;
import uk.co.quarator.smpan.i.state.PlaybackCoordinator;

class PlaybackCoordinatorAdapter implements PlaybackListener2 {
    private final PlaybackCoordinator coordinator;

    PlaybackCoordinatorAdapter(PlaybackCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override public final void onReady() {
        coordinator.onReady();
    }

    @Override public final void onError(ContentTitle contentTitle) {
        coordinator.onError(contentTitle);
    }

    @Override public final void onBuffering() {
        coordinator.onBuffering();
    }

    @Override public final void onEnded() {
        coordinator.onEnded();
    }
}
