package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import android.graphics.Bitmap;

/**
 * Holder type for a bitmap.
 * 
 */
public class BitmapHolder {

	/**
	 * May be null if null was passed in. DensityBitmapTransformer checks for this.
	 */
	private final Bitmap bitmap;

	/**
	 * Constructor.
	 * 
	 * @param bitmap Some bitmap to hold.
	 */
	public BitmapHolder(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * @return The bitmap that is held.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
	
}
