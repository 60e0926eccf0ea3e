/*
 * Bottom player bar contract that can be shown with or without animation, flagged as live, and
 * exposes its ProgrammeDetailView.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface PlayerControlsView {
    ProgrammeDetailView getPACView();
    void showAnimated();
    void setIsLive(boolean live);
    void show();
}
