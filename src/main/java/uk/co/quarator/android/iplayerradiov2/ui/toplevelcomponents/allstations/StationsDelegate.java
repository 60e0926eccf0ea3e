/*
 * Adapts StationsPageController to the StationListView interface that StationListController
 * drives. Each method forwards to the single page controller created in the constructor, so
 * selection, state and messages all live there. Some names differ: selectStation maps to
 * setSelection and showMessage to setMessageType. onViewInflated and bindView do the same work,
 * letting the list controller bind the inflated home view through the interface.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Availability;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationsPageController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations.StationListController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

class StationsDelegate implements StationListController.StationListView {

    /**
     * Package-private and non-final, so code in the same package can read or replace the wrapped
     * controller.
     */
    StationsPageController delegate;

    @Override
    public void onViewInflated(HomeView view) {
        bindView(view);
    }

    public StationsDelegate(Dependencies dependencies, Availability availability) {
        // The availability check is passed straight to the page controller, untouched.
        delegate = new StationsPageController(dependencies, availability);
    }

    @Override
    public void showStationItems(List<StationSelection> stationItems, StationsList stationsList) {
        delegate.showStations(stationItems, stationsList);
    }

    @Override
    public void selectStation(StationSelection selection) {
        delegate.setSelection(selection);
    }

    @Override
    public StationSelection getSelectedItem() {
        return delegate.getSelection();
    }

    @Override
    public void showMessage(MessageHandler message) {
        delegate.setMessageType(message);
    }

    public void bindView(HomeView view) {
        delegate.bindView(view);
    }

    @Override
    public void restoreState(Object contentState) {
        // The state is passed through without inspection, so its type is set by the page
        // controller's getState and restoreState.
        delegate.restoreState(contentState);
    }

    @Override
    public Object getState() {
        return delegate.getState();
    }

    @Override
    public void onViewDestroyed() {
        delegate.onViewDestroyed();
    }

}
