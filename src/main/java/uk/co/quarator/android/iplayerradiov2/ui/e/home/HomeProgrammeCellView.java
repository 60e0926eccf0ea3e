/*
 * Declares a home programme cell that holds an untyped controller, shows a programme image and
 * reports selection through a listener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.e.home;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public interface HomeProgrammeCellView {

    interface ProgrammeSelectedListener {

        public void onSelected();

    }

    void setController(Object controller);

    void setOnSelectedListener(ProgrammeSelectedListener onSelectedListener);

    void setProgrammeImage(BitmapHolder programmeImage);

}
