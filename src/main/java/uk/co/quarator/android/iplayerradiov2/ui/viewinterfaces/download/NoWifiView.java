/*
 * Contract for a warning that shows either a no-wifi or a full-storage message, can hide it, and
 * reports taps.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.download;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public interface NoWifiView {

    void showNoWifiWarning();

    void hideWarning();

    void setNoWifiClickListener(TapListener listener);

    void showFullStorageWarning();
}
