/*
 * Loads favourite thumbnail bitmaps through the file-cached bitmap feed, choosing the pixel size
 * from a resolution flag instead of taking it from the caller. prepareRequest turns the image URL
 * into an asset, writes the chosen size into the params and passes it to createBitmapRequest; with
 * no URL the request is null.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.feeds;

import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.FileCachedBitmapFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds.ModelFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Resolution;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.model.config.Asset;

public class FavouritesTlecThumbnailFeed extends FileCachedBitmapFeed
{
	public FavouritesTlecThumbnailFeed(FeedContext context)
	{
		super(context);
	}

	protected Asset getAsset(FavouritesTlecThumbnailFeed.Params icon) throws ModelProviderException
	{
		// A null imageUrl gives a null asset, which prepareRequest turns into a null request.
		return icon.imageUrl != null ? new Asset(icon.imageUrl) : null;
	}

	@Override
	public BitmapRequest prepareRequest(ModelFeed.Params params) throws ModelProviderException
	{
		FavouritesTlecThumbnailFeed.Params tlecIconParam = (FavouritesTlecThumbnailFeed.Params) params;
		BitmapRequest bitmapRequest;
		
		// Callers must leave maxSize at -1, because this feed sets it from res.
		if ( tlecIconParam.maxSize != -1 )
			throw new IllegalArgumentException("max size is overridden by res param");

		Asset imageAsset = getAsset(tlecIconParam);
		if (imageAsset != null)
		{
			// This changes the caller's params object, so passing the same object in again fails
			// the -1 check above with IllegalArgumentException.
			setMaxSize(tlecIconParam);
			bitmapRequest = createBitmapRequest(imageAsset, tlecIconParam.storageHint, tlecIconParam.maxSize);
		}
		else
		{
			bitmapRequest = null;
		}

		return bitmapRequest;
	}

	private void setMaxSize(FavouritesTlecThumbnailFeed.Params tlecIconParam)
	{
		// Example: res high gives 320, while low or a null res gives 160.
		if (tlecIconParam.res == Resolution.high)
			tlecIconParam.maxSize = 320;
		else
			tlecIconParam.maxSize = 160;
	}
	
	public static class Params extends FileCachedBitmapFeed.BitmapParams
	{
		public Resolution res;
		public String imageUrl;
	}

}
