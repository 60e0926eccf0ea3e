/*
 * Holds thumbnail bitmaps in a least-recently-used memory cache that counts its size in kilobytes,
 * so entries are evicted once the bitmaps together pass the budget the constructor sets.
 */
package uk.co.quarator.android.iplayerradio.downloads;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The thumbnails of the download lists, by media id, held in memory up to an eighth of the heap.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> mMemoryCache;

    public BitmapCache() {
        // The budget is an eighth of the heap limit in KB; a 256 MB limit gives 262144 / 8 = 32768
        // KB.
        int cacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weighs each bitmap in KB, the same unit as the budget; a 100x100 ARGB_8888
                // bitmap is 40000 bytes, which counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        // LruCache rejects null keys, so a null key is answered with a miss instead.
        return key != null ? mMemoryCache.get(key) : null;
    }

    public void putBitmapInMemCache(String key, Bitmap bitmap) {
        // A null key or bitmap is dropped silently, because LruCache throws on either.
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }
}
