/*
 * Keeps bitmaps in an LRU cache whose capacity is counted in bytes, set to a sixteenth of the
 * app's memory class.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class LruBitmapCache implements BitmapCache {

    /**
     * Share of the memory class given to the cache; for example, a 64 MB class gives
     * 64*1024*1024/16 = 4,194,304 bytes.
     */
    private static final int MEMORY_CLASS_DIVISOR = 16;

    private final LruCache<Object, Bitmap> cache;

    public LruBitmapCache(final Context context) {
        super();
        cache = new LruCache<Object, Bitmap>(cacheSize(context)) {

            @Override
            protected int sizeOf(final Object key, final Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(final Object key, final Bitmap value) {
                // Bytes per row times rows, so the budget counts memory rather than entries. A
                // 100x100 ARGB_8888 bitmap weighs 400*100 = 40,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }

        };
    }

    private static int cacheSize(final Context context) {
        int memClass = memoryClassBytes(context);
        return memClass / MEMORY_CLASS_DIVISOR;
    }

    private static int memoryClassBytes(final Context context) {
        int memClassMb = getMemoryClassMb(context);
        return memClassMb * 1024 * 1024;
    }

    private static int getMemoryClassMb(final Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    @Override
    public void putBitmap(final Object key, final Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public Bitmap getBitmap(Object key) {
        return cache.get(key);
    }

}
