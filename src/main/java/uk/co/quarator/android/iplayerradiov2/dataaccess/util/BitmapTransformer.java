/*
 * Turns the bytes from a byte provider into a decoded Android bitmap and keeps the source
 * cachable's metadata through Cachable.clone. When decoding fails, it reports the request as
 * invalid to the byte provider and then rethrows. An optional density is stamped on each decoded
 * bitmap.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cachableprovider.IBitmapTransformer;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.TransformException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.Request;
import uk.co.quarator.android.iplayerradiov2.util.Bitmaps;
import uk.co.quarator.android.iplayerradiov2.util.NotNull;

public class BitmapTransformer implements IBitmapTransformer {
	
	/**
	 * Flag value for setDensity: leave the decoded bitmap's density unchanged
	 */
	private static final int DENSITY_DONT_SCALE = 0xFFFFFFFF;
    
    private CachableProvider<ByteProvider> mByteProvider;
    private int mDensity;
    
    public BitmapTransformer(CachableProvider<ByteProvider> streamProvider) {
        this(streamProvider, DENSITY_DONT_SCALE);
    }

    public BitmapTransformer(CachableProvider<ByteProvider> streamProvider, int density) {
    	mDensity = density;
        mByteProvider = streamProvider;
    }

    @NotNull
	@Override
	public Cachable<BitmapHolder> getCachable(Request request) throws ModelProviderException {
    	final Cachable<ByteProvider> cachableStream = mByteProvider.getCachable(request);
    	final ByteProvider bytes = cachableStream.mObject;
    	try {
    		final BitmapHolder bitmapHolder = createBitmap(bytes.getBytes());
    		return Cachable.clone(cachableStream, bitmapHolder);
    	} catch (TransformException ex) {
    		// The byte provider is told the response is invalid before the exception propagates.
    		mByteProvider.responseInvalid(request);
    		throw ex;
    	}
	}

	protected BitmapHolder createBitmap(final byte[] bytes) throws TransformException {
    	// The decode token is taken before decoding and released in finally, so it is given back
    	// even if decodeByteArray throws.
    	final Bitmaps.DecodeToken decodeToken = Bitmaps.getDecodeToken();
    	final Bitmap result;
    	try {
    		result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
    	} finally {
    		Bitmaps.releaseDecodeToken(decodeToken);
    	}
    	// decodeByteArray returns null for bytes it cannot decode, e.g. a truncated image, and
    	// that case becomes a TransformException here.
    	if (result == null) {
    		throw new TransformException("BitmapTransformer could not decode inputStream");
    	}
    	// With the one-argument constructor the density is DENSITY_DONT_SCALE, so the bitmap keeps
    	// the density BitmapFactory gave it; any other value, e.g. 320 passed to setDensity,
    	// replaces it.
    	if (mDensity != DENSITY_DONT_SCALE) {
    		result.setDensity(mDensity);
    	}
    	return new BitmapHolder(result);
    }

	@Override
	public void setDensity(int density) {
		mDensity = density;
	}
	
	@Override
	public void responseInvalid(Request request) {
		mByteProvider.responseInvalid(request);
	}
}
