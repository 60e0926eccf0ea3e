/*
 * Drives the panel's progress view through at most one of two sub-presenters: a DetailsPresenter
 * for broadcast details or a PositionPresenter for playback position. showDetails and showPosition
 * each create or reuse their presenter for a PlayableId and release the other, so after either
 * call only one is held. Playback events are forwarded only when the matching presenter exists and
 * reports a playable. The active flag and the presenters are re-attached whenever a view is bound,
 * and detached when it is destroyed.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.nowplaying2;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.BroadcastsServices;
import uk.co.quarator.android.iplayerradiov2.playback.MediaPlaybackPositionLookup;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacProgressView;

public final class PacPresenter
        extends BaseViewController
{
    private final BroadcastsServices broadcastsServices;
    private final TaskQueue playerSettings;
    private final MediaPlaybackPositionLookup positionLookup;

    private PositionPresenter positionPresenter;
    private DetailsPresenter detailsPresenter;

    /**
     * Stored so that bindView can apply it to a view that arrives after setActive2 was called.
     */
    private boolean active;

    @Override
    public void onViewInflated(Object view)
    {
        bindView((PacProgressView) view);
    }

    public PacPresenter(Dependencies dependencies)
    {
        super(dependencies);
        broadcastsServices = dependencies.getModelServices().getBroadcastsServices();
        playerSettings = dependencies.getConfigProvider();
        positionLookup = dependencies.getPlaybackPositionLookup();
    }

    /**
     * Keeps the current DetailsPresenter when isFor matches, and otherwise resets and replaces it;
     * in both cases the position presenter is reset and dropped.
     */
    public void showDetails(PlayableId playableId)
    {
        if (detailsPresenter == null)
        {
            detailsPresenter = new DetailsPresenter(playableId, (PacProgressView) getView(), broadcastsServices, playerSettings);
        }
        else if (!detailsPresenter.isFor(playableId))
        {
            releaseDetails();
            detailsPresenter = new DetailsPresenter(playableId, (PacProgressView) getView(), broadcastsServices, playerSettings);
        }

        releasePosition();
    }

    /**
     * Returns true only when a new PositionPresenter is built. On an empty presenter,
     * showPosition(A) returns true, a second showPosition(A) returns false, and showPosition(B)
     * then resets A's presenter and returns true; details are released every time.
     */
    public boolean showPosition(PlayableId playableId)
    {
        boolean isNew;
        if ((positionPresenter == null) || (!positionPresenter.isFor(playableId)))
        {
            releasePosition();
            positionPresenter = new PositionPresenter(playableId, (PacProgressView) getView(), positionLookup);
            isNew = true;
        }
        else
        {
            isNew = false;
        }
        releaseDetails();
        return isNew;
    }

    public void setActive2(boolean active)
    {
        this.active = active;
        if (hasView())
        {
            ((PacProgressView) getView()).setActive(active);
        }
    }

    public void updateRange(long currentPosition, long duration)
    {
        if (isPositionActive())
        {
            positionPresenter.updateProgress(currentPosition, duration);
        }
    }

    public void onPlayerTick(long tick)
    {
        if (isDetailsReady()) {
            detailsPresenter.onPlaybackProgress(tick);
        }
    }

    /**
     * Both network callbacks only refresh the details, and neither touches the position presenter.
     */
    public void onProgrammeChangedNetworkAllowed()
    {
        if (isDetailsReady())
        {
            detailsPresenter.refresh();
        }
    }

    public void onProgrammeChangedNetworkDisallowed()
    {
        if (isDetailsReady())
        {
            detailsPresenter.refresh();
        }
    }

    public void bindView(PacProgressView pacProgressView)
    {
        // Calls the base onViewInflated rather than this class's override, which would call
        // bindView again and recurse.
        super.onViewInflated(pacProgressView);

        pacProgressView.setActive(active);
        // Details attach whenever their presenter exists, but position attaches only once its
        // presenter reports a playable.
        if (detailsPresenter != null)
        {
            detailsPresenter.attachView(pacProgressView);
        }
        if (isPositionActive())
        {
            positionPresenter.attachView(pacProgressView);
        }
    }

    public void onPlaybackComplete(PlayableId playableId)
    {
        if (isPositionActive())
        {
            positionPresenter.onPlayableStopped(playableId);
        }
    }

    @Override
    public void onViewDestroyed()
    {
        // Presenters are detached but kept, so a later bindView can attach them to the new view.
        super.onViewDestroyed();

        if (detailsPresenter != null)
        {
            detailsPresenter.detachView();
        }

        if (positionPresenter != null)
        {
            positionPresenter.detachView();
        }
    }

    private boolean isDetailsReady() {
        return (detailsPresenter != null) && detailsPresenter.hasPlayable();
    }

    private boolean isPositionActive() {
        return (positionPresenter != null) && positionPresenter.hasPlayable();
    }

    /**
     * After reset, clearing the reference makes isDetailsReady false and makes the next
     * showDetails build a new presenter.
     */
    private void releaseDetails() {
        if (detailsPresenter != null)
        {
            detailsPresenter.reset();
            detailsPresenter = null;
        }
    }

    private void releasePosition() {

        if (positionPresenter != null)
        {
            positionPresenter.reset();
            positionPresenter = null;
        }
    }
}
