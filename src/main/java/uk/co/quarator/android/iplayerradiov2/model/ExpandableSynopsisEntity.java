/*
 * Gives a synopsis chosen per screen, whether a read-more option applies on that screen, and the
 * full long synopsis.
 */
package uk.co.quarator.android.iplayerradiov2.model;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;

public interface ExpandableSynopsisEntity {
    String getSynopsis(ScreenInfo screenInfo);

    boolean hasReadMore(ScreenInfo screenInfo);

    String getLongSynopsis();
}
