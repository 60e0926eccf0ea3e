package uk.co.quarator.android.iplayerradio.downloads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.quarator.android.iplayerradio.util.Bitmaps;

public class BitmapHelper {

	private static final int THUMB_REQUIRED_WIDTH = 100;
	private static final int THUMB_REQUIRED_HEIGHT = 100;

	/**
	 * Decode a file to a thumbnail-sized bitmap.
	 * <p>
	 * invokes Bitmaps.getDecodeToken to reserve a decode slot
	 *
	 */
	public static Bitmap getThumbnailBitmapFromFile(String thumbnailFile) {
		Bitmap thumbnailBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size into outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(thumbnailFile, options);
		options.inSampleSize = calculateInSampleSize(options);
		options.inJustDecodeBounds = false;
		// The decode token is held only around the full decode and released in finally, even if
		// decoding throws.
		Bitmaps.DecodeToken decodeToken = Bitmaps.getDecodeToken();
		try {
			thumbnailBitmap = BitmapFactory.decodeFile(thumbnailFile, options);
		} finally {
			Bitmaps.releaseDecodeToken(decodeToken);
		}
		return thumbnailBitmap;
	}

	

	/**
	 * get the sampling size for this bitmap.
	 * 
	 * @param options
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// The factor is based on the shorter side, so it comes close to 100 px. For example,
		// 800x400 gives 400/100 = 4, which decodes to about 200x100.
		if (height > THUMB_REQUIRED_HEIGHT || width > THUMB_REQUIRED_WIDTH) {

			if (width > height) {
				// Math.round can give 0 when the shorter side is under 50 px and the longer side
				// is over 100. For example, 300x40 gives 0, and BitmapFactory treats values of 1
				// or less as 1.
				inSampleSize = Math.round((float) height / (float) THUMB_REQUIRED_HEIGHT);
			} else {
				inSampleSize = Math.round((float) width / (float) THUMB_REQUIRED_WIDTH);
			}
		}
		return inSampleSize;
	}
}
