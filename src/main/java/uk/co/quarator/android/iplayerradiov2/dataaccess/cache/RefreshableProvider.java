/*
 * A bitmap provider whose display density is supplied after construction through setDensity.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;

public interface RefreshableProvider extends CachableProvider<BitmapHolder> {

	void setDensity(int density);
	
}
