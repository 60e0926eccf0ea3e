/*
 * Supplies the current StreamQuality, which is read each time a streaming response arrives.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.StreamQuality;

public interface QualitySettingsProvider {

    public StreamQuality getSettings();

}
