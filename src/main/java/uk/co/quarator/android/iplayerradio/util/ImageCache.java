/*
 * Bitmap cache contract: store a bitmap under any key and look it up again.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.graphics.Bitmap;

public interface ImageCache {
	void put(Object key, Bitmap bitmap);
	Bitmap get(Object key);
}
