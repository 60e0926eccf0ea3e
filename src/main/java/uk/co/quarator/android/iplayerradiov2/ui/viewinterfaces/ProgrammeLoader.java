/*
 * Loads a primary and a secondary image for a requested width, each returning a BitmapHolder and
 * each taking a ValidityCheck from the loader package.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.ValidityCheck;

public interface ProgrammeLoader {
    BitmapHolder loadPrimary(int width, ValidityCheck validityCheck);
    BitmapHolder loadSecondary(int width, ValidityCheck validityCheck);
}
