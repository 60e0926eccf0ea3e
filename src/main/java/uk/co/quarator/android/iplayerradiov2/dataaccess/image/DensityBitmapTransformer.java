/*
 * Decodes bitmaps through an internal BitmapTransformer over a byte provider, then stamps the
 * configured density on the returned bitmap. A density of -1 leaves the decoded bitmap's density
 * untouched. setDensity changes the value used by later calls.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.RefreshableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;

public final class DensityBitmapTransformer implements RefreshableProvider {

    private final BitmapTransformer transformer;
    private int density;

    /**
     * Constructor.
     * 
     * Include a density for the resultant bitmap.
     * 
     * @param cache
     * @param density
     */
    public DensityBitmapTransformer(final CachableProvider<ByteSource> cache, final int density) {
		this.density = density;
		this.transformer = new BitmapTransformer(cache);
	}

    /**
     * Constructor.
     * 
     * @param cache
     */
    public DensityBitmapTransformer(final CachableProvider<ByteSource> cache) {
	// -1 is the sentinel that getCachable checks to skip setting the density.
	this(cache, -1);
    }

    @Override
    public Cachable<BitmapHolder> getCachable(FeedRequest request) throws BaseDataException {
	final Cachable<BitmapHolder> cachable = transformer.getCachable(request);

	// The density is set on the bitmap object held in the returned Cachable, so every holder of
	// that same bitmap sees the change. A null holder or a null bitmap is passed through
	// unchanged.
	if (density != -1) {
	    if (cachable.value != null) {
		if (cachable.value.getBitmap() != null) {
		    cachable.value.getBitmap().setDensity(density);
		}
	    }
	}

	return cachable;
    }

    @Override
    public void setDensity(final int density) {
	// Passing -1 disables density setting.
	this.density = density;
    }

    @Override
    public void responseInvalid(FeedRequest request) {
	transformer.responseInvalid(request);
    }

}
