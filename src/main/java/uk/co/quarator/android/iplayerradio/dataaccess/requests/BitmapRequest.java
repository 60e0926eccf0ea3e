/*
 * A Request that also carries a maximum bitmap size, which starts at
 * FileCachedBitmapFeed.NO_MAX_SIZE until a caller sets it.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.requests;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.FileCachedBitmapFeed;

public class BitmapRequest extends Request {

	private int mMaxSize = FileCachedBitmapFeed.NO_MAX_SIZE;
	
	public int getMaxSize() {
		return mMaxSize;
	}

	public void setMaxSize(int maxSize) {
		mMaxSize = maxSize;
	}

}
