/*
 * Connects a reused carousel cell view to the presenter for the index now being shown in it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;

public final class StationViewBinder implements ItemSelectedListener<HomeProgrammeCellView> {
    private final StationPresenterList presenters;

    public StationViewBinder(StationPresenterList presenters) {
        this.presenters = presenters;
    }

    /**
     * Binding first starts the presenter's now-next load for this view; the view is then pointed
     * at the presenter as its controller.
     */
    @Override
    public void onItemSelected(HomeProgrammeCellView oldView, int index) {
        StationItemPresenter controller = presenters.getPresenter(index);
        controller.bindView(oldView);
        oldView.setController(controller);
    }
}
