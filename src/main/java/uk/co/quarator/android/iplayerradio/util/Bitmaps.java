/*
 * Decodes images from byte arrays, choosing a power-of-two sample size that caps the longer side.
 * Only one background thread decodes at a time. Callers must call setupUiThread on the UI thread
 * first; decodes from that thread skip the token and never wait.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class Bitmaps {
	private static final String TAG = Bitmaps.class.getName();
	
	/**
	 * Zero until setupUiThread runs, so before that no thread is treated as the UI thread.
	 */
	static private long mUiThreadId = 0l;
	
	static public class DecodeToken extends AtomicBoolean {
		public DecodeToken(boolean b) {
			super(b);
		}	
	}
	
	static private DecodeToken mBitmapDecodeToken = new DecodeToken(false); 
			
	static public void setupUiThread() {
		mUiThreadId = Thread.currentThread().getId();
	}
			
	/*
	 * This is to prevent multiple bitmap allocations from happening concurrently. 
	 * Returns null when called from the UI thread.
	 */
	static public DecodeToken getDecodeToken() {
		DecodeToken token = null;

		if (!isUiThread()) {
			synchronized(mBitmapDecodeToken) {
				// Waits while another thread holds the token; an interrupt is ignored and the wait
				// resumes.
				while (mBitmapDecodeToken.get()) {
					try {
						mBitmapDecodeToken.wait();
					} catch (InterruptedException e) { /* do nothing*/ }
				}
	
				mBitmapDecodeToken.set(true);
			}
			
			token = mBitmapDecodeToken;
		} else {
			Log.d(TAG, "getDecodeToken called from UI thread");
		}
		
		return token;
	}

	private static boolean isUiThread() {
		return Thread.currentThread().getId() == mUiThreadId;
	}

	static public void releaseDecodeToken(DecodeToken token) {
		if (token != null) {
			synchronized(token) {
				token.set(false);
				token.notifyAll();
			}
		}
	}
	

	public static int getScaleFromByteArray(byte[] imageData, final Integer maxImageSizePixels) {
		Integer maxImageSize = maxImageSizePixels == null ? 400 : maxImageSizePixels;
		
		BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
		boundsOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, boundsOptions);

		int width = boundsOptions.outWidth;
		int height = boundsOptions.outHeight;

		return getPowerOf2Divisor(maxImageSize, Math.max(width, height));
	}

	public static int getPowerOf2Divisor(final Integer maxSize, int targetSize) {
		int scale = 1;

		// Doubles the divisor until the integer quotient fits. For example, maxSize 400 and
		// targetSize 1000 give quotients 1000, 500 and then 250, so the scale is 4.
		while (targetSize / scale > maxSize) {
			scale *= 2;
		}
		
		return scale;
	}

	public static Bitmap createBitmapFromByteArray(byte[] imageData, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		 
		DecodeToken token = getDecodeToken();
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		
		} finally {
			// Released in finally so that a failed decode does not leave other threads waiting; a
			// null token from the UI thread is a no-op.
			releaseDecodeToken(token);
		}
		
		return bitmap;
	}

}
