/*
 * A FeedRequest that also carries an integer index. create sets the index, flags, URL and retry
 * policy in one step. copy, clone and copy2 each return an IndexedRequest: copyInto fills in its
 * base fields and the index is copied across.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.factory;

import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.loader.RetryPolicy;

public final class IndexedRequest extends FeedRequest {

	/**
	 * Stays -1 until setIndex is called, for example by create.
	 */
	private int index = -1;

	@Override
	public FeedRequest copy() {
		return copy2();
	}

	@Override
	public Object clone() {
		return copy2();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public IndexedRequest copy2() {
		IndexedRequest copy = new IndexedRequest();
		super.copyInto(copy);
		copy.setIndex(getIndex());
		return copy;
	}

	public static FeedRequest create(URL url, int flags, int index, RetryPolicy tryToken) {

		IndexedRequest request = new IndexedRequest();
		request.setIndex(index);
		request.setFlags(flags);
		request.setUrl(url);
		request.setTryToken(tryToken);

		return request;
	}
}
