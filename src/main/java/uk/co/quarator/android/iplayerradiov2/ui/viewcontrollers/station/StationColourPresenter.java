/*
 * Colours a tab indicator for one station. setStation stores the id and at once looks up that
 * station's colour in the config services by its string value, then passes the RGBA value to the
 * attached view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.station;

import uk.co.quarator.android.iplayerradiov2.model.Colour;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TabIndicator;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class StationColourPresenter extends BaseViewController<TabIndicator> {

    private final ConfigServices configServices;
    private StationId stationId;

    public StationColourPresenter(Dependencies dependencies) {
        super(dependencies);
        configServices = dependencies.getModelServices().getConfigServices();
    }

    /**
     * Needs a non-null id and an attached view, because updateColour dereferences both straight
     * away.
     */
    public void setStation(StationId stationId) {
        this.stationId = stationId;
        updateColour();
    }

    private void updateColour() {
        Colour colours = configServices.getStationColours(stationId.stringValue());
        getView().setTabIndicatorColour(colours.getRGBAValue());
    }
}
