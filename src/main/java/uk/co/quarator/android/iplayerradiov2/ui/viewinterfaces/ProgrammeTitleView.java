/*
 * One-method contract that displays a programme title.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

public interface ProgrammeTitleView {
    void setProgrammeTitle(String title);
}
