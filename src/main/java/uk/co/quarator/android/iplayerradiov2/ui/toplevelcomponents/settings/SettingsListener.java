/*
 * Callback interface with one method that receives a SortOrder2.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.SortOrder2;

public interface SettingsListener {
    void onStateChanged(SortOrder2 sortOrder);
}
