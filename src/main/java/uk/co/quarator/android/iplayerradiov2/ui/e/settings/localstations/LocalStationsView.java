/*
 * Declares a local stations settings screen with loading and error states, retry and close
 * listeners, and a list of station items whose local flag is toggled by position.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;

public interface LocalStationsView
{
    void showLoading();
    void showError();
    void setOnRetryClickerListener(FailedToLoadView.RetryListener listener);
    void setOnCloseListener(LocalStationCloseListener listener);
    void setOnLocalStationCheckChangedListener(LocalStationCheckListener stationCheckChanged);
    void setStationItems(ArrayList<LocalStationItem> result);

    /**
     * Plain mutable holder of a station name and whether it is marked local, with public fields
     * and no constructor or validation.
     */
    public class LocalStationItem {
        public String stationName;
        public boolean isLocal;
    }

    public interface LocalStationCloseListener {
        void onClose();
    }

    public interface LocalStationCheckListener {
        /**
         * Reports the position of the toggled row together with its new checked state.
         */
        void onStationChecked(int position, boolean isEnabled);
    }
}
