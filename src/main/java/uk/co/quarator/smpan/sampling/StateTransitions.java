/*
 * Shortcuts that take the current playback details from the factory as transition, initial or
 * buffering info and pass each snapshot to FailoverActions.transitionTo. Each snapshot is taken
 * when its method is called.
 */
package uk.co.quarator.smpan.sampling;

class StateTransitions {
    private final FailoverActions failoverActions;
    private final PlaybackInfoFactory playbackInfoFactory;

    StateTransitions(FailoverActions failoverActions, PlaybackInfoFactory playbackInfoFactory) {
        this.failoverActions = failoverActions;
        this.playbackInfoFactory = playbackInfoFactory;
    }

    void transitionToTransitionState() {
        failoverActions.transitionTo(playbackInfoFactory.createTransitionInfo());
    }

    void transitionToInitialState() {
        failoverActions.transitionTo(playbackInfoFactory.createInitialInfo());
    }

    void transitionToBufferingState() {
        failoverActions.transitionTo(playbackInfoFactory.createBufferingInfo());
    }
}
