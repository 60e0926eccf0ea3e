/*
 * A clip page's content exposes its three parts as views of their own and toggles the clip list,
 * the from-programme section and the spinner.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ondemand.clips;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeListeners;

/**
 * Content of a clip page: the clip's details, the programme it comes from, more clips and a
 * spinner.
 */
public interface ClipsContentView {

    ClipDetailView getClipDetailView();

    ProgrammeListeners getClipsFromView();

    ClipsView getClipsView();

    void showClipsFrom();

    void showClips();

    /**
     * One call hides both the clip list and the from-programme section.
     */
    void hideClipsAndFrom();

    void showSpinner();

    void hideSpinner();
}
