package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

/**
 * Bitmap feed which will download a bitmap from a URL 
 */
public class UrlBitmapFeed extends UrlMemCachedBitmapFeed {
	

	
	public UrlBitmapFeed(FeedContext feedContext ) {
		// Passes false to the memory-cached URL bitmap feed.
		super(feedContext,false);
		
	}

	
	
	


}
