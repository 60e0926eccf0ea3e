package uk.co.quarator.android.iplayerradio.dataaccess.util;

import android.graphics.Bitmap;

/**
 * Simple class to wrap a Bitmap so that it can be cached.
 */
public class BitmapHolder {
	/**
	 * Wraps the bitmap it is given, null included; no copy is made.
	 */
	private final Bitmap mBitmap;
	/**
	 * @param _bitmap The bitmap to wrap.
	 */
	public BitmapHolder(Bitmap _bitmap){
		mBitmap = _bitmap;
	}
	
	/**
	 * @return The wrapped Bitmap.
	 */
	public Bitmap getBitmap(){
		return mBitmap;
	}
}
