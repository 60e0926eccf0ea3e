/*
 * Generic feed contract: prepareRequest turns caller Params into a Request, then getModel fetches
 * the model of type T for that request.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.FeedContext;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;

public abstract class ModelFeed<T> extends Feed {
	
	public static class Params {
		/**
		 * Zero unless the caller sets a storage hint.
		 */
		public int storageHint = 0;
	}

	protected ModelFeed(FeedContext context) {
		super(context.getCachableProviderContext());
	}
	
	public abstract Request prepareRequest(Params params) throws ModelProviderException;
	public abstract T getModel(Request request) throws ModelProviderException;
	
}
