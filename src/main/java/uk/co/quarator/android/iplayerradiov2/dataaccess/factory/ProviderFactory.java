/*
 * Builds provider chains for strings and bitmaps from a CacheSettings. Each chain starts with a
 * provider made by settings.createProvider. Most chains then wrap it in a CachingProvider, which
 * checks a fetcher's cache before going further down the chain. The outer layer is a transformer
 * that turns ByteSource results into a String or a BitmapHolder. The plainStringProvider variants
 * leave out the caching layer. fallbackStringProvider uses the fallback fetcher in place of the
 * primary one.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.factory;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CacheSettings;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.RefreshableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.fetcher.CachingProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.ByteSource;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.PngScalingTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.Utf8StringTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.network.HeaderProvider;

public final class ProviderFactory {
	
	/**
	 * retainMetadata and headerProvider only reach createProvider. The caching layer wrapped
	 * around it always uses the primary fetcher.
	 */
	public static CachableProvider<ByteSource> cachingProvider(CacheSettings settings, boolean retainMetadata, HeaderProvider headerProvider) {
		CachableProvider<ByteSource> fetcher = settings.createProvider(retainMetadata, headerProvider);
		return new CachingProvider<ByteSource>(settings.getPrimaryFetcher(), fetcher);
	}
	
	public static CachableProvider<String> fallbackStringProvider(CacheSettings cacheSettings) {
		// Metadata is not retained and no header provider is passed to the inner provider.
		return new Utf8StringTransformer(new CachingProvider<ByteSource>(cacheSettings.getFallbackFetcher(), cacheSettings.createProvider(false, null)));
	}
	
	public static CachableProvider<String> stringProvider(CacheSettings cacheSettings, boolean retainMetadata, HeaderProvider headerProvider) {
		return new Utf8StringTransformer(cachingProvider(cacheSettings, retainMetadata, headerProvider));
	}

	/**
	 * Passes a null header provider. The one-argument overload below also fixes retainMetadata to
	 * true.
	 */
	public static CachableProvider<String> stringProvider(CacheSettings cacheSettings, boolean retainMetadata) {
		return stringProvider(cacheSettings, retainMetadata, null);
	}

	public static CachableProvider<String> stringProvider(CacheSettings cacheSettings) {
		return stringProvider(cacheSettings, true, null);
	}
	
	/**
	 * Has no caching layer: it is plainStringProvider with retainMetadata set to true.
	 */
	public static CachableProvider<String> defaultStringProvider(CacheSettings cacheSettings) {
		return plainStringProvider(cacheSettings, true);
	}

	public static CachableProvider<String> plainStringProvider(CacheSettings cacheSettings, boolean retainMetadata) {
		return plainStringProvider(cacheSettings, retainMetadata, null);
	}

	public static CachableProvider<String> plainStringProvider(CacheSettings cacheSettings, boolean retainMetadata, HeaderProvider headerProvider) {
		return new Utf8StringTransformer(cacheSettings.createProvider(retainMetadata, headerProvider));
	}

	public static CachableProvider<BitmapHolder> refreshableBitmapProvider(CacheSettings cacheSettings) {
		CachableProvider<ByteSource> provider;
		provider = cacheSettings.createProvider(true);
		
		RefreshableProvider refreshable = cacheSettings.createRefreshableProvider(new CachingProvider<ByteSource>(cacheSettings.getPrimaryFetcher(), provider));
		// The density has to be set before the provider is returned. Its value comes from the
		// settings' nearest supported density.
		refreshable.setDensity(cacheSettings.getNearestSupportedDensity());

		return refreshable;
	}

	public static CachableProvider<BitmapHolder> bitmapProvider(CacheSettings cacheSettings) {
		// png scaling, then caching, then bitmap decoding
		PngScalingTransformer pngProvider = new PngScalingTransformer(cacheSettings.createProvider(true));
		// Whatever PngScalingTransformer produces is what the cache stores. BitmapTransformer sits
		// above the cache and works on what the CachingProvider returns.
		CachableProvider<ByteSource> cachin = new CachingProvider<ByteSource>(cacheSettings.getPrimaryFetcher(), pngProvider);
		return new BitmapTransformer(cachin);
	}

}
