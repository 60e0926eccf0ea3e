/*
 * Drives the station picker list: it holds the station list, tells the view how many items there
 * are, and fills each item as it is about to appear. Each item keeps its own
 * StationImagePresenter, created the first time the item is seen and reused afterwards, which
 * loads that item's image. Item styling depends on selectionMode and on the selected station read
 * from the app settings each time it is needed. refresh and scrollToStation centre the list on the
 * selected station, falling back to the first entry when it cannot be found.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stationpicker;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerItemView;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.station.picker.StationPickerItemViewImpl;

public final class StationListPresenter extends BaseViewController {

    /**
     * Null until setStations is called; hasStations checks for this.
     */
    private List<Station> stations;
    private final Dependencies appContext;
    private final MessageHandler messageBus;
    /**
     * When true, items mark the selected station as active and all others as inactive; when false,
     * every item is drawn as having nothing selected.
     */
    private boolean selectionMode;

    /*
     * Public API
     */

    public StationListPresenter(Dependencies appContext, MessageHandler messageBus) {
        super();
        this.appContext = appContext;
        this.messageBus = messageBus;
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((StationPickerView) view);
    }

    public void bindView(StationPickerView view) {
        super.onViewInflated(view);
        ((StationPickerView) getView()).setOnListItemWillAppearListener(new ItemEventListener<StationPickerItemView>() {
            // Called for each item about to appear, with its position in the station list.
            @Override public void onItemEvent(StationPickerItemView item, int index) {
                bindItem(item, index);
            }
        });

        // Stations supplied before any view was bound are applied again now, so the view learns
        // how many items there are.
        if (hasStations()) {
            setStations(stations);
        }

        ((StationPickerView) getView()).showLoading();
    }

    private int indexOfStation(StationId stationId) {
        // The default of 0 is returned when no station matches, so an unknown or null id centres
        // the first station.
        int indexOfStation = 0;
        for (int i = 0; i < stations.size(); i++) {
            if (stations.get(i).getId().equals(stationId)) {
                indexOfStation = i;
                break;
            }
        }
        return indexOfStation;
    }

    /**
     * Attaches a station and its styling to one list item; positions are indexes into the stations
     * list.
     */
    private void bindItem(StationPickerItemView item, int position) {

        final StationImagePresenter controller;

        // Items without a presenter get a fresh one; others keep the presenter already stored
        // on the item.
        final StationImagePresenter existing = (StationImagePresenter) item.getController();
        // Reusing the stored presenter means rebinding an item only calls setStation, which
        // reloads the image only when the station object differs.
        if (existing == null) {
            controller = new StationImagePresenter(appContext, messageBus);
            controller.bindView(item);
        } else {
            controller = existing;
        }

        controller.setStation(stations.get(position));

        // Stored back on the item so the next time this item is bound it finds the same presenter.
        item.setController(controller);

        // Three looks: selection mode with this station selected gets the station's fill colour
        // and an active image; selection mode otherwise is reset and inactive; outside selection
        // mode items are reset with the no-selection image state.
        if (selectionMode) {
            if (isSelected(stations.get(position))) {
                item.setBackgroundColour(stations.get(position).getHexFillColour());
                item.setImageAlpha(StationPickerItemViewImpl.ItemState.ACTIVE);
            } else {
                item.reset();
                item.setImageAlpha(StationPickerItemViewImpl.ItemState.INACTIVE);
            }
        } else {
            item.reset();
            item.setImageAlpha(StationPickerItemViewImpl.ItemState.NONE_SELECTED);
        }

        item.setContentDescriptorText(stations.get(position).getShortTitle());
    }

    private boolean isSelected(Station station) {
        return station.getId().equals(selectedStationId());
    }

    /**
     * Returns null when the settings hold no station selection.
     */
    private StationId selectedStationId() {
        StationId selectedStationId = null;
        final StationSelection stationSelection = appContext.getSettings().getSelectedStation();

        if (stationSelection != null) {
            selectedStationId = stationSelection.getStationId();
        }

        return selectedStationId;
    }

    /**
     * The item count is pushed to the view only while a view is bound; otherwise bindView applies
     * it later.
     */
    public void setStations(List<Station> stations) {
        this.stations = stations;
        if (hasView()) {
            ((StationPickerView) getView()).setNumberOfStations(stations.size());
        }
    }

    private boolean hasStations() {
        return stations != null;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        // Only leaving selection mode touches the view here; entering it takes effect when items
        // are next bound.
        if (hasView() && !selectionMode) {
            ((StationPickerView) getView()).showLoading();
        }
    }

    /**
     * Centres the list on the station currently selected in the settings, but only while a view is
     * bound.
     */
    public void refresh() {
        if (hasView()) {
            scrollToStation(selectedStationId());
        }
    }

    public void scrollToStation(StationId selectedStationId) {
        // With no stations set nothing happens; this method does not check for a view itself,
        // unlike refresh, which checks before calling it.
        if (hasStations()) {
            int stationIndex = indexOfStation(selectedStationId);
            ((StationPickerView) getView()).setIndexToCentre(stationIndex);
            ((StationPickerView) getView()).showLoading();
        }
    }

}
