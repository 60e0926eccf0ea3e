/*
 * Wraps a NowPlayingController and forwards playback, progress and programme events to it, while
 * managing the player controls view's live flag and its one-time reveal. The live state and
 * whether the controls have been revealed are cached in fields. State set before a view is
 * attached is applied in attachView, and state set later is pushed to the view only when hasView
 * is true.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerControlsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2.NowPlayingController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.media.PlaybackState;

public final class PlayableViewController extends BaseViewController<PlayerControlsView> {
    private final NowPlayingController presenter;
    /**
     * Once true it stays true for the life of this controller, so the controls are revealed with
     * animation at most once.
     */
    private boolean hasRevealed = false;
    private boolean isLive;

    public PlayableViewController(Dependencies dependencies, MessageHandler messageHandler) {
        super(dependencies);
        presenter = new NowPlayingController(dependencies, messageHandler);
    }

    public void attachView(PlayerControlsView playerControlsView) {
        super.onViewInflated(playerControlsView);
        // The presenter receives the view's PAC sub-view, not the whole controls view.
        presenter.attachView(this.getView().getPACView());
        getView().setIsLive(isLive);
        // A view attached after a reveal is shown without animation. For example, if showPlayable
        // ran before any view existed, reveal set hasRevealed with no view to animate, and this
        // line shows the new view.
        if (hasRevealed) getView().show();
    }

    @Override public void onViewDestroyed() {
        super.onViewDestroyed();
        presenter.onViewDestroyed();
    }

    public void showPlayable(Playable playable) {
        // A null playable is ignored: the live flag is not changed and nothing is revealed.
        if (playable != null) {
            setLive(playable.isLive());
            presenter.setPlayable(playable);
            reveal();
        }
    }

    private void setLive(boolean isLive) {
        this.isLive = isLive;
        if (hasView()) getView().setIsLive(this.isLive);
    }

    private void reveal() {
        if (!hasRevealed) {
            hasRevealed = true;
            if (hasView()) getView().showAnimated();
        }
    }

    @Override public void onViewInflated(PlayerControlsView view) {
        attachView(view);
    }

    // delegates to the presenter

    public void onProgrammeChangedNetworkAllowed() { presenter.onProgrammeChangedNetworkAllowed(); }
    public void onProgrammeChangedNetworkDisallowed() { presenter.onProgrammeChangedNetworkDisallowed(); }
    /**
     * Forwards the id to the presenter's onPlayableEnded.
     */
    public void load(final PlayableId id) {
        presenter.onPlayableEnded(id);
    }
    public void onPlaybackComplete(PlayableId id) {
        presenter.onPlaybackComplete(id);
    }

    public void loadPlayable(PlayableId id, PlaybackState state, Playable.PlayableType type) {
        reveal();
        // Any type other than LIVE sets the controls to non-live.
        setLive(type == Playable.PlayableType.LIVE);

        presenter.onPlaybackStateChanged(id, state, type);
    }

    public void updateProgress(PlayableId id, int positionInMs, int durationInMs) {
        presenter.onProgressChanged(id, positionInMs, durationInMs);
    }
    /**
     * A cast disconnect is reported to the presenter as a play queue change.
     */
    public void onCastDisconnected() {
        presenter.onPlayQueueChanged();
    }

    public void onCastConnected() {
        presenter.refresh();
    }

    public void onPlayerTick(long newPosition) {
        presenter.onPlayerTick(newPosition);
    }
}
