package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.NetworkDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.WrappedDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.IndexedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.util.BitmapDecoder;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Scales bitmap data down for requests that carry an index, re-encoding it as PNG.
 * 
 */
public final class PngScalingTransformer implements CachableProvider<ByteSource> {

	private static final String TAG = "l";
	private CachableProvider<ByteSource> delegate;

	public PngScalingTransformer(CachableProvider<ByteSource> delegate) {
		this.delegate = delegate;
	}

	@Override
	public Cachable<ByteSource> getCachable(FeedRequest request) throws BaseDataException {
		Cachable<ByteSource> cachable = delegate.getCachable(request);

		if (cachable.isValid()) {
			final ByteSource original = cachable.value;
			// -1 means the request carries no index, and the bytes pass through unscaled. Invalid
			// cachables are also passed through untouched.
			final int scale = getIndex(request);
			if (scale != -1) {
				// We need a scale value

				final ByteSource scaled = scaleBitmap(original, scale);
				if (scaled == null) {
					// ERROR
					responseInvalid(request);
					throw new ClientDataException("Error decoding Bitmap");
				}

				cachable = Cachable.withValue(cachable, scaled);
			}
		}

		return cachable;
	}

	private int getIndex(FeedRequest hasIndex) {
		int rVal = -1;
		if (hasIndex instanceof IndexedRequest) {
			rVal = ((IndexedRequest) hasIndex).getIndex();
		}

		return rVal;
	}

	private ByteSource scaleBitmap(final ByteSource original, final int scale) throws WrappedDataException, NetworkDataException {
		ByteSource rVal = null;

		final byte[] bytes = scaleBytes(original, scale);
		if (bytes != null) {
			rVal = new ByteArrayData(bytes);
		}			

		return rVal;
	}
	
	/**
	 * Return the bytes scaled down and re-encoded as PNG if the sample size for the 
	 * requested scale is over 1, otherwise return the input byte[].
	 * 
	 * @param original The source of the bytes that will be scaled.
	 * @param scale Level of scaling requested.
	 * @return Scaled PNG byte[] if a sample size over 1 applies, otherwise the unscaled byte[].
	 */
	private byte[] scaleBytes(final ByteSource original, final int scale) throws WrappedDataException, NetworkDataException {
		byte[] rVal = null;

		rVal = original.read();

		Logger.debug(TAG, "SBMPT Read in PNG bytes: "+rVal.length);

		// Assess the scale value that we need to use, if it's 1, then we just need to 
		// stream the bytes straight through.  If it's over 1, then we need to scale the 
		// image to scale the image.
		final int s = BitmapDecoder.sampleSizeFor(rVal, scale);
		// A sample size of 1 means the image is already small enough for this index. In that case
		// the original bytes are returned unchanged and not re-encoded.
		if (s > 1) {
			// Scale down
			final Bitmap decoded = BitmapDecoder.decodeSampledBitmap(rVal, s);
			
			Logger.debug(TAG, "SBMPT converted to scaled bitmap, scale: "+s+", bytes: "+decoded.getByteCount());
			
			final ByteArrayOutputStream scaled = new ByteArrayOutputStream();		// TODO Pre-size this array to reduce allocations
			// PNG is lossless, so the quality argument 0 is ignored by Bitmap.compress.
			decoded.compress(Bitmap.CompressFormat.PNG, 0, scaled);
			
			Logger.debug(TAG, "SBMPT Converted to PNG output stream "+scaled.size());
			
			// Clean up
			decoded.recycle();
			
			rVal = scaled.toByteArray();
		}
		else {
			Logger.debug(TAG, "SBMPT passed PNG data straight through");
		}
		
		return rVal;
	}

	@Override
	public void responseInvalid(FeedRequest request) {
		delegate.responseInvalid(request);
	}

}
