/*
 * A cachable provider of bitmaps whose target display density can be set.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider;

import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

public interface IBitmapTransformer extends CachableProvider<BitmapHolder> {
    void setDensity(int density);
}
