/*
 * A memory-bounded ImageCache built on LruCache. Entries are measured in bytes, so the least
 * recently used bitmaps are evicted once the total passes the limit.
 */
package uk.co.quarator.android.iplayerradio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCacheImpl implements ImageCache {
	private final LruCache<Object, Bitmap> mLruCache;
		
	public ImageCacheImpl(Context context) {
		mLruCache = new LruCache<Object, Bitmap>(getCacheSize(context)) {
			@Override
			protected int sizeOf(Object key, Bitmap value) {
				// Bytes per row times the number of rows, so a 100x100 ARGB_8888 bitmap counts as
				// 400 × 100 = 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	
	// an eighth of the app's memory class, in bytes
	private static int getCacheSize(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Multiplication happens before division, so a 64 MB memory class gives 1048576 × 64 / 8 =
		// 8388608.
		return 1024 * 1024 * am.getMemoryClass()/8;
	}

	@Override
	public void put(Object key, Bitmap bitmap) {
		mLruCache.put(key, bitmap);
	}

	@Override
	public Bitmap get(Object key) {
		return mLruCache.get(key);
	}
}
