package uk.co.quarator.android.iplayerradiov2.dataaccess.commonproviders;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProviderContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.IBitmapTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachelayer.CacheLayer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.networkaccess.RequestProperties;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.StringTransformer;

/**
 * Factory methods for common provider combinations, such as bitmap and plain text type providers. 
 * 
 *
 */
public class CommonProviders {
	
	/**
	 * The constructor is private because the class only holds static factories.
	 */
	private CommonProviders() {
		// Do not instantiate.
	}
	
	/**
	 * Creates a CacheLayer.
	 * 
	 * @param providerContext The provider context.
	 * 
	 * @param checkStatus Whether to check the App Status 
	 * @param requestProperties Any properties specific to the Request types this provider is predominantly to be used with.
	 * Can be null ( = no prescribed properties). 
	 * 
	 * @return The cache layer.
	 */
	public static CachableProvider<ByteProvider> createFileCachedByteProvider(CachableProviderContext providerContext, boolean checkStatus, RequestProperties requestProperties) {
		// Chain order is network accessor, then the file cache layer. Every read checks the file
		// cache first and only goes to the network on a miss or a change.
		CachableProvider<ByteProvider> networkAccessor = providerContext.createNetworkAccessor(checkStatus, requestProperties); 
		CacheLayer<ByteProvider> fileCacheLayer = new CacheLayer<ByteProvider>(providerContext.getFileCache(), networkAccessor);
		return fileCacheLayer;
	}
	
	/**
	 * Creates a string provider on top of a file cached byte provider.
	 * 
	 * @param providerContext The provider context.
	 * 
	 * @param checkStatus Whether to check the App Status
	 * @param requestProperties Any properties specific to the Request types this provider is predominantly to be used with.
	 * Can be null ( = no prescribed properties). 
	 *  
	 * @return The string provider.
	 */
	public static CachableProvider<String> createFileCachedStringProvider(CachableProviderContext providerContext, boolean checkStatus, RequestProperties requestProperties) {
		// Strings are decoded from the file-cached bytes. The cache therefore stores bytes and
		// never strings.
		CachableProvider<ByteProvider> networkAccessor = createFileCachedByteProvider(providerContext, checkStatus, requestProperties);
		StringTransformer stringTransformer = new StringTransformer(networkAccessor);
		return stringTransformer;
	}
	
	
	/**
	 * Creates a string provider, whose request properties are 'null' ( no prescribed properties). 
	 * 
	 * @param providerContext The provider context.
	 * @param checkStatus Whether to check the App Status 
	 *  
	 * @return The string provider.
	 */
	public static CachableProvider<String> createFileCachedStringProvider(CachableProviderContext providerContext, boolean checkStatus) {
		// Passing null means there are no prescribed request properties.
		return createFileCachedStringProvider(providerContext, checkStatus, null);
	}
	
	
	/**
	 * Creates a string provider, whose request properties are 'null' ( no prescribed properties), and which checks the 
	 * App Status. 
	 * 
	 * @param providerContext The provider context.
	 * @return The string provider.
	 */
	public static CachableProvider<String> createFileCachedStringProvider(CachableProviderContext providerContext) {
		// This is the same as the overload above with the app status check turned on.
		return createFileCachedStringProvider(providerContext, true, null);
	}
	
	/**
	 * Bitmaps are decoded from file-cached bytes, so the cache holds encoded bytes and not decoded
	 * bitmaps. Status checking is always on here.
	 */
	public static CachableProvider<BitmapHolder> createFileCachedBitmapProvider(CachableProviderContext providerContext) {
		CachableProvider<ByteProvider> networkAccessor = providerContext.createNetworkAccessor(true); 
		CacheLayer<ByteProvider> fileCacheLayer = new CacheLayer<ByteProvider>(providerContext.getFileCache(), networkAccessor);
		IBitmapTransformer bitmapTransformer = providerContext.createBitmapTransformer(fileCacheLayer);
		// The transformer must receive the density before it is returned, or it would decode
		// without one.
		bitmapTransformer.setDensity(providerContext.getNearestSupportedDensity());
		return bitmapTransformer;
	}
	
}
