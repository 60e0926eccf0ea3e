/*
 * A minimal store mapping any object key to a bitmap.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.graphics.Bitmap;

public interface BitmapCache {

    void putBitmap(Object key, Bitmap bitmap);

    Bitmap getBitmap(Object key);

}
