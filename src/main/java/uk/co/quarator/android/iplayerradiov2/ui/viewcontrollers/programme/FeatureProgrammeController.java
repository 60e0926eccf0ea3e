/*
 * Wraps a ProgrammeController that is either the full follow-and-episodes controller or a no-op
 * one, chosen from the navigation target's flag. onViewInflated goes through bindView to the
 * delegate's onViewInflated, and each other lifecycle or tlec call is forwarded as it is; this
 * class keeps no view state of its own.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

/**
 * Picks the real controller or the do-nothing one once, in the constructor, based on
 * getNavigationTarget().isMyRadioEnabled(), and forwards every call to it.
 */
public final class FeatureProgrammeController extends BaseViewController<FollowButtonView> implements ProgrammeController {

    /**
     * Fixed after construction and never null, since both constructor branches assign it.
     */
    ProgrammeController delegate;

    @Override
    public void onViewInflated(FollowButtonView view) {
        bindView(view);
    }

    /**
     * Private, so instances come only from create.
     */
    private FeatureProgrammeController(Dependencies dependencies, MessageHandler messageHandler, boolean showAllEpisodes) {
        if (dependencies.getNavigationTarget().isMyRadioEnabled()) {
            delegate = new ProgrammeControllerImpl(dependencies, messageHandler, showAllEpisodes);
        } else {
            delegate = new NullProgrammeController();
        }
    }

    public void bindView(FollowButtonView selector) {
        delegate.onViewInflated(selector);
    }

    @Override
    public void onViewDestroyed() {
        delegate.onViewDestroyed();
    }

    @Override
    public void onTlecChanged(TlecId tlecId) {
        delegate.onTlecChanged(tlecId);
    }

    @Override
    public void onTlecResult(TlecId tlecId, ListChangeResult result) {
        delegate.onTlecResult(tlecId, result);
    }

    /**
     * Always passes false for showAllEpisodes, so a delegate built here never sets the click
     * listener that posts ViewAllEpisodesMsg.
     */
    public static FeatureProgrammeController create(Dependencies dependencies, MessageHandler messageHandler) {
        return new FeatureProgrammeController(dependencies, messageHandler, false);
    }

}
