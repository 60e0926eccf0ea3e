package uk.co.quarator.android.iplayerradiov2.ui.common;

public interface HeaderHeightProvider {
    /**
     * @return the header height in pixels
     */
    int getHeaderHeight();
}
