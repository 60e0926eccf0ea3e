/*
 * Maps a model value to the ControllerStateKey that identifies its image.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateKey;

public interface ImageSource<MODEL_TYPE> {
	ControllerStateKey imageFor(MODEL_TYPE id);
}
