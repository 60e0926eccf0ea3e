/*
 * Wraps a decoded Android Bitmap in a non-null holder so it can pass through the cachable
 * providers as a value.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import android.graphics.Bitmap;

import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class BitmapHolder {
	@NotNull
	private final Bitmap mBitmap;
	
	public BitmapHolder(@NotNull final Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
    @NotNull
	public Bitmap getBitmap() {
		return mBitmap;
	}
	
}
