/*
 * Action that loads the programme named by a ProgrammeId.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions;

import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;

public interface ProgrammeActions {

    void loadProgramme(ProgrammeId id);
}
