package uk.co.quarator.android.iplayerradio.dataaccess.feeds.basefeeds;

import uk.co.quarator.android.iplayerradio.dataaccess.cache.CacheLayer;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.CachableProviderContext;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.BitmapTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.ScaledBitmapStreamTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.transformer.StringTransformer;
import uk.co.quarator.android.iplayerradio.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;

public class CommonProviders {
	
	private CommonProviders() {}
	
	/**
	 * Retrieves content from the network through a file cache layer.
	 */
	public static CachableProvider<ByteProvider> createFileCachedByteProvider(CachableProviderContext context, boolean checkStatus) {
		// The checkStatus flag is handed to the network accessor unchanged; the bitmap and
		// two-argument string paths always pass true.
		CachableProvider<ByteProvider> networkAccessor = context.createNetworkAccessor(checkStatus);
		// The file cache sits in front of the network accessor, so a file hit avoids the network.
		return new CacheLayer<ByteProvider>(context.getFileCache(), networkAccessor);
	}
	
	/**
	 * Retrieves content as a string from the network through a file cache layer.
	 */
	public static CachableProvider<String> createFileCachedStringProvider(CachableProviderContext context, boolean checkStatus) {
		CachableProvider<ByteProvider> provider = createFileCachedByteProvider(context, checkStatus);
		return new StringTransformer(provider);
	}
	
	/**
	 * Retrieves content as a string from the network through a file cache layer.
	 */
	public static CachableProvider<String> createFileCachedStringProvider(CachableProviderContext context) {
		// Same chain as the two-argument overload with checkStatus fixed to true.
		CachableProvider<ByteProvider> provider = createFileCachedByteProvider(context, true);
		return new StringTransformer(provider);
	}
	
	/**
	 * Creates a bitmap loader that downloads content from the network, scales the stream,
	 * stores it through the file cache layer and decodes it at the nearest supported density.
	 */
	public static CachableProvider<BitmapHolder> createFileCachedBitmapProvider(CachableProviderContext context) {
		ScaledBitmapStreamTransformer scaleLayer;
		BitmapTransformer bitmapTransformer;
		CacheLayer<ByteProvider> fileCacheLayer;
		CachableProvider<ByteProvider> networkAccessor;
		// Build order runs innermost first: network, then scaling, then file cache, then decoding.
		networkAccessor = context.createNetworkAccessor(true);
		scaleLayer = new ScaledBitmapStreamTransformer(networkAccessor);
		// Placing the cache after the scale layer means the file cache holds the scaled stream, so
		// a cache hit skips both download and rescaling.
		fileCacheLayer = new CacheLayer<ByteProvider>(context.getFileCache(), scaleLayer);
		bitmapTransformer = context.createBitmapTransformer(fileCacheLayer);
		// Decoding uses the nearest supported density; each call builds a new chain, so the
		// density setting is per provider.
		bitmapTransformer.setDensity(context.getNearestSupportedDensity());

		return bitmapTransformer;
	}

}
