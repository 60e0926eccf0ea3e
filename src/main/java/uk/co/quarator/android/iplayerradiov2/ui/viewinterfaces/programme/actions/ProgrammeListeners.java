/*
 * Holds a single-method listener for a programme action.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions;

public interface ProgrammeListeners {
    interface ProgrammeListener {
        void onProgrammeAction();
    }
}
