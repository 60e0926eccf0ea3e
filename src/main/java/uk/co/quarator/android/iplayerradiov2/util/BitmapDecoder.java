/*
 * Lets only one background thread decode a bitmap at a time, through a single shared token, and
 * picks power-of-two sample sizes so large images decode smaller. acquireDecodeToken waits on the
 * token's monitor until it is free, and releaseDecodeToken frees it and wakes the waiting threads.
 * setUiThread must be called on the UI thread first, because that thread is never made to wait and
 * gets null instead. sampleSizeFor reads only the image bounds and hands them to
 * computeInSampleSize, and decodeSampledBitmap then applies the result while holding the token.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper class for decoding and sampling bitmaps.
 */
public final class BitmapDecoder {
	
	/**
	 * Extends AtomicBoolean so the flag and the monitor used for waiting are one object; true
	 * means taken.
	 */
	public static class DecodeToken extends AtomicBoolean {
		public DecodeToken(boolean value) {
			super(value);
		}
	}
	
	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.k.d";
	private static final DecodeToken decodeToken = new DecodeToken(false);
	/**
	 * Set only by setUiThread and compared with the calling thread's id to skip the wait on the UI
	 * thread.
	 */
	private static long uiThreadId; 
	
	public static void setUiThread() {
		uiThreadId = Thread.currentThread().getId();
	}
	
	private static boolean isUiThread() {
		return Thread.currentThread().getId() == uiThreadId;
	}
	
	/**
	 * Waits while the shared decode token is marked as taken and returns it.  It is the caller's responsibility to call
	 * {@link BitmapDecoder#releaseDecodeToken(DecodeToken)} with the returned token.
	 * 
	 * @return the shared decode token or null if the calling thread is the ui thread.
	 */
	public static DecodeToken acquireDecodeToken() {
		if (!isUiThread()) {
			synchronized(decodeToken) {
				// The loop rechecks after each wake because notifyAll wakes every waiter and only
				// the first to re-enter takes the token; an interrupt does not end the wait.
				while(decodeToken.get()) {
					try {
						decodeToken.wait();
					} catch (InterruptedException e) {}
				}
				
				decodeToken.set(true);
			}
			return decodeToken;
		}
		
		Logger.debug(TAG, "getDecodeToken called from UI thread");
		return null;
	}
	
	/**
	 * Marks the token as free and wakes up the threads waiting for it
	 * @param token token acquired by {@link BitmapDecoder#acquireDecodeToken()}
	 */
	public static void releaseDecodeToken(DecodeToken token) {
		// A null token, as returned on the UI thread, is ignored, so callers can release without
		// checking.
		if(token != null) {
			synchronized(token) {
				token.set(false);
				token.notifyAll();
			}	
		}
	}
	
	/**
	 * Compute the sample size as a power of 2 so that the sampled bitmap is no larger than imageSize pixels
	 *  in either dimension.
	 * @param imageData the encoded image
	 * @param imageSize maximum size of either dimension of the resulting bitmap, or less or equal than 0 if no fixed size
	 * @return the sample size for BitmapFactory.Options.inSampleSize
	 */
	public static int sampleSizeFor(byte[] imageData, int imageSize) {
		if(imageSize <= 0) return 1;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; //Only read the dimensions
		// With inJustDecodeBounds the call returns no bitmap and only fills outWidth and
		// outHeight; if the data cannot be decoded both are -1, which yields a sample size of 1.
		BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		
		return computeInSampleSize(options.outWidth, options.outHeight, imageSize);
	}
	
	/**
	 * Compute the smallest power of 2 for which both dimensions divided by it are no larger than maxSize.
	 * @param srcWidth the width of the original bitmap
	 * @param srcHeight the height of the original bitmap
	 * @param maxSize maximum size of either dimension of the resulting bitmap, or less or equal than 0 if no restrictions
	 * @return the sample size for BitmapFactory.Options.inSampleSize
	 */
	public static int computeInSampleSize(int srcWidth, int srcHeight, int maxSize) {
		if(maxSize <= 0) return 1;
		
		int inSampleSize = 1;
        // Example: 1000x600 with maxSize 300 tries 1 (1000 too big), then 2 (500 too big), then 4
        // (250 and 150) and returns 4.
        while (srcWidth / inSampleSize > maxSize || srcHeight / inSampleSize > maxSize) {
        	inSampleSize *= 2;
        }
		return inSampleSize;
	}
	
	/**
	 * Decodes byte array into a Bitmap using the given sample size.
	 * @param imageData the encoded image
	 * @param inSampleSize the sample size to apply 
	 * @return the decoded bitmap or null
	 */
	public static Bitmap decodeSampledBitmap(byte[] imageData, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		DecodeToken decodeToken = acquireDecodeToken();
		
		try {
			// The finally block releases the token even when decoding throws.
			return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		} finally {
			releaseDecodeToken(decodeToken);
		}
	}
	
}
