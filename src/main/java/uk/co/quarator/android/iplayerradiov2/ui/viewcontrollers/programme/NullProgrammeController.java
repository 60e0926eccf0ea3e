/*
 * Implements ProgrammeController with no behaviour: every callback and bind is ignored, and
 * nothing is loaded or shown.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.programme;

import uk.co.quarator.android.iplayerradiov2.listchanges.ListChangeResult;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowButtonView;

public final class NullProgrammeController implements ProgrammeController {

    @Override
    public void onViewInflated(FollowButtonView view) {
        bindView(view);
    }

    /**
     * There is no state to save, so null is returned and restoreState ignores whatever it is
     * given.
     */
    @Override
    public Object getState() {
        return null;
    }

    @Override
    public void restoreState(Object view) {
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onTlecChanged(TlecId tlecId) {
    }

    @Override
    public void onTlecResult(TlecId tlecId, ListChangeResult result) {
    }

    public void bindView(FollowButtonView selector) {
    }
}
