/*
 * Lets only one non-UI thread decode bitmaps at a time and picks power-of-two downsampling scales.
 * setupUiThread records the UI thread, which then bypasses the lock. Other threads take the single
 * shared DecodeToken through getDecodeToken, waiting while it is set, and must hand it back to
 * releaseDecodeToken. createBitmapFromByteArray wraps one decode in that acquire and release pair.
 */
package uk.co.quarator.android.iplayerradiov2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class Bitmaps {
    private static final String TAG = Bitmaps.class.getName();
    
    /**
     * Stays 0 until setupUiThread runs, so before that isUiThread is true only on a thread whose
     * id is 0.
     */
    private static long mUiThreadId = 0;
    
    private static DecodeToken mBitmapDecodeToken = new DecodeToken(false);

    //------- Bitmap decoding enforcement of single threaded access -------

    public static void setupUiThread() {
        mUiThreadId = Thread.currentThread().getId();
    }
    
    public static DecodeToken getDecodeToken() {
        DecodeToken decodeToken;
        // On the UI thread no lock is taken and null is returned; releaseDecodeToken ignores null,
        // so the pair still balances.
        if (!isUiThread()) {
            synchronized(mBitmapDecodeToken) {
                while(mBitmapDecodeToken.get()) {
                    try {
                        mBitmapDecodeToken.wait();
                    } catch (InterruptedException e) { }
                }
                // Set while holding the monitor, so after the wait loop exactly one waiting thread
                // takes the token.
                mBitmapDecodeToken.set(true);
            }
            
            decodeToken = mBitmapDecodeToken;
        }
        else {
            Log.d(TAG, "getDecodeToken called from UI thread");
            decodeToken = null;
        }
        
        return decodeToken;
    }

    private static boolean isUiThread() {
        return Thread.currentThread().getId() == mUiThreadId;
    }
    
    public static void releaseDecodeToken(DecodeToken decodeToken) {
        if (decodeToken != null) {
            synchronized(decodeToken) {
                decodeToken.set(false);
                // Wakes every waiting thread; each one checks the flag again in its loop and only
                // one gets it.
                decodeToken.notifyAll();
            }
        }
    }

    //------- Bitmaps decoding with resizing -------

    public static int getScaleFromByteArray(byte[] byteArray,Integer maxSize) {
        
        if (maxSize==null) {
            maxSize = 400;
        }
    
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With bounds-only decoding, outWidth and outHeight are filled in but no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        
        int scale = 1;
        // keep doubling the scale while both halved dimensions stay at least maxSize
        while (options.outWidth / scale / 2 >= maxSize
                && options.outHeight / scale / 2 >= maxSize) {
            // For a 1600x1200 image and maxSize 400: at scale 1 the halves are 800 and 600, so
            // scale becomes 2; then the halves are 400 and 300, and 300 < 400 stops the loop,
            // giving 2.
            scale *= 2;
        }
        return scale;
    }

    public static Bitmap createBitmapFromByteArray(byte[] byteArray, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();                
        options.inSampleSize = scale;
        
        Bitmap b = null;
        DecodeToken token = getDecodeToken();
        try {
            b = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        }
        finally {
            // The token is released in finally, so a failing decode does not leave other threads
            // blocked.
            releaseDecodeToken(token);                                    
        }
        
        return b;
    }

    public static class DecodeToken extends AtomicBoolean {

        public DecodeToken(boolean b) {
            super(b);
        }
        
    }
    
}
