package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;

/**
 * Panel that can be shown, hidden or expanded, and whose bar can be shown with or without animation.
 */
public interface PacView {

    void showPac();

    void hidePac();

    void expandPac();

    void showBar();

    void showBarAnimated();

    void setPacInteractionListener(PacInteractionListener pacInteractionListener);

    ProgrammeDetailView getPACView();

    /**
     * Lets callers query visibility before toggling.
     */
    boolean isPacVisible();

    void setIsLive(boolean isLive);
}
