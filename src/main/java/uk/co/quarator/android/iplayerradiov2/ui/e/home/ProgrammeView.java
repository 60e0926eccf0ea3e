package uk.co.quarator.android.iplayerradiov2.ui.e.home;

/**
 * Shows station and programme details with progress.
 */
public interface ProgrammeView {

    void showLoading();

    void setStationTitle(String stationName);

    void setProgrammeTitle(String programmeName);

    void setProgrammeSubTitle(String subtitle);

    /**
     * position and duration are passed as raw longs in the same unit.
     */
    void setProgress(long position, long duration);

    /**
     * show makes the view visible, while showEmpty shows an empty state.
     */
    void show();

    void showEmpty();
}
