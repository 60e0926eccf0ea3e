/*
 * Callback that receives the StationSelection picked from a station list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.stations;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;

public interface StationItemListener
{
    void onItemSelected(StationSelection item);
}
