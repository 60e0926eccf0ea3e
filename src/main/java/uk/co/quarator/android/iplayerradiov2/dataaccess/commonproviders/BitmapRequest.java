/*
 * A Request that also carries a maximum bitmap size, where -1 means no limit.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;

/**
 * A request for a bitmap, optionally limited to a maximum size.
 */
public class BitmapRequest extends Request {

	public final int NO_MAX_SIZE = -1;
	private int mMaxSize = -1;

	public int getMaxSize() {
		return mMaxSize;
	}

	public void setMaxSize(int maxSize) {
		this.mMaxSize = maxSize;
	}

	@Override
	public BitmapRequest clone() {
		BitmapRequest clone = new BitmapRequest();
		// super.clone copies the base Request fields into the new object, and the size is then
		// copied by hand.
		super.clone(clone);
		clone.setMaxSize(this.getMaxSize());
		return clone;
	}

}
