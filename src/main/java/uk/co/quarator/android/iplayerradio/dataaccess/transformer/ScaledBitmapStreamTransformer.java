/*
 * Sits between a byte provider and its consumers, shrinking image bytes when the request is a
 * BitmapRequest with a size limit. getCachable reads the limit, and when it is not -1 asks Bitmaps
 * for a scale, decodes at that scale, re-encodes as PNG and wraps the new bytes in a Cachable
 * cloned from the upstream one. Without a limit, or when the scale is 1 or less, the upstream
 * bytes pass through unchanged.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.BitmapRequest;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteArrayByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.util.Bitmaps;
import uk.co.quarator.android.iplayerradio.util.Log;

public class ScaledBitmapStreamTransformer implements CachableProvider<ByteProvider> {

	final private CachableProvider<ByteProvider> mProvider;
	private final static String TAG = ScaledBitmapStreamTransformer.class.getCanonicalName();

	public ScaledBitmapStreamTransformer(CachableProvider<ByteProvider> provider) {
		mProvider = provider;
	}

	@Override
	public Cachable<ByteProvider> getCachable(Request request) throws ModelProviderException {
		Cachable<ByteProvider> cachable = mProvider.getCachable(request);
		if (cachable != null) {
			ByteProvider is = cachable.mObject;
			if (is != null) {
				int maxSize = getMaxSize(request);
				// -1 means no limit; any other value takes the scaling path.
				if (maxSize != -1) {
					ByteProvider byteProvider = transform(is, maxSize);
					if (byteProvider == null) {
						// A null result is treated as undecodable data: the response is marked
						// invalid upstream before the TransformException.
						responseInvalid(request);
						throw new TransformException("Error decoding Bitmap");
					}
					// Replaces the upstream Cachable with one carrying the new bytes.
					cachable = Cachable.<ByteProvider, ByteProvider>clone(cachable, byteProvider);
				}
			}
		}
		// When nothing was scaled, this is the upstream Cachable itself, which may be null.
		return cachable;
	}

	/**
	 * A plain Request has no limit, so it always yields -1.
	 */
	private int getMaxSize(Request request) {
		int ret = -1;
		if (request instanceof BitmapRequest) {
			BitmapRequest bitmapRequest = (BitmapRequest) request;
			ret = bitmapRequest.getMaxSize();
		}
		return ret;
	}

	private ByteProvider transform(ByteProvider input, int maxSize) throws ModelProviderException {
		ByteProvider scaledPngStream = null;
		// Wraps the resulting array in a ByteArrayByteProvider so callers keep the ByteProvider
		// interface.
		byte[] scaledPngBytes = transformToBytes(input, maxSize);
		if (scaledPngBytes != null) {
			scaledPngStream = new ByteArrayByteProvider(scaledPngBytes);
		}
		return scaledPngStream;
	}

	private byte[] transformToBytes(ByteProvider input, int maxSize) throws ModelProviderException {
		byte[] scaledPngBytes;
		
		byte[] originPngBytes = input.getBytes();
		
		// The original bytes are the result unless the scaling branch replaces them.
		scaledPngBytes = originPngBytes;

		Log.d(TAG, "SBMPT Read in PNG bytes: "+originPngBytes.length);
		
		// Only a scale greater than 1 decodes and re-encodes; otherwise the original array is
		// returned as is.
		int scale = Bitmaps.getScaleFromByteArray(originPngBytes, maxSize);
		if (scale > 1) {
			Bitmap bitmap = Bitmaps.createBitmapFromByteArray(originPngBytes, scale);
			Log.d(TAG, "SBMPT converted to scaled bitmap, scale: " + scale + ", bytes: "+bitmap.getByteCount());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
			Log.d(TAG, "SBMPT Converted to PNG output stream "+baos.size());
			// Recycled once its pixels are in baos, which frees the bitmap's memory before
			// returning.
			bitmap.recycle();
			scaledPngBytes = baos.toByteArray();
		} else {
			Log.d(TAG, "SBMPT passed PNG data straight through");
		}
		return scaledPngBytes;
	}

	@Override
	public void responseInvalid(Request request) {
		mProvider.responseInvalid(request);
	}

}
