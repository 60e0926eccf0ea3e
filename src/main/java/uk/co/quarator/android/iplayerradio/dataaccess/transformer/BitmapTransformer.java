/*
 * Wraps a byte-producing CachableProvider and decodes its bytes into an Android Bitmap held in a
 * BitmapHolder. getCachable fetches the upstream Cachable, decodes its payload in createBitmap,
 * and returns a new Cachable built from the upstream one with the holder as payload. Decoding
 * happens while a token from Bitmaps is held. A decode failure reports the request as invalid
 * upstream before the exception propagates.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.BitmapHolder;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.util.Bitmaps;

public class BitmapTransformer implements CachableProvider<BitmapHolder> {

	private CachableProvider<ByteProvider> mByteProvider;
	private int mDensity;

	/**
	 * Sentinel density meaning the bitmap keeps the density that decoding gave it.
	 */
	private static final int DENSITY_DONT_SCALE = -1;

	public BitmapTransformer(CachableProvider<ByteProvider> byteProvider, int density) {
		mDensity = density;
		mByteProvider = byteProvider;
	}

	public BitmapTransformer(CachableProvider<ByteProvider> byteProvider) {
		this(byteProvider, DENSITY_DONT_SCALE);
	}

	@Override
	public Cachable<BitmapHolder> getCachable(Request request) throws ModelProviderException {
		Cachable<ByteProvider> cachableStream = mByteProvider.getCachable(request);
		if (cachableStream != null) {
			ByteProvider byteProvider = cachableStream.mObject;
			if (byteProvider != null) {
				try {
					// try to make a bitmap out of the input stream
					BitmapHolder holder = createBitmap(byteProvider.getBytes());
					// Builds the result from the upstream Cachable, with the holder as the new
					// payload.
					return Cachable.clone(cachableStream, holder);
				} catch (TransformException e) {
					// notify the cache we got a corrupt response, in order to take action
					mByteProvider.responseInvalid(request);
					// Rethrows the same exception after the cache has been told, so callers still
					// see the failure.
					throw e;
				}
			}
		}
		// Reached when upstream returns no Cachable or its payload is null.
		return null;
	}

	protected BitmapHolder createBitmap(byte[] bytes) throws TransformException {
		Bitmap bitmap = null;
		// The token is taken before decoding and released in finally, so it is returned even if
		// decodeByteArray throws.
		Bitmaps.DecodeToken decodeToken = Bitmaps.getDecodeToken();

		try {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
		} finally {
			Bitmaps.releaseDecodeToken(decodeToken);
		}

		if (bitmap == null) {
			// decodeByteArray returns null if the data cannot be decoded
			throw new TransformException("BitmapTransformer could not decode inputStream");
		}
		// Only an explicitly chosen density is applied; for example 240 passed to the constructor
		// or setDensity overrides the bitmap's density, while -1 leaves it unchanged.
		if (mDensity != DENSITY_DONT_SCALE) {
			bitmap.setDensity(mDensity);
		}
		return new BitmapHolder(bitmap);
	}

	public void setDensity(int density) {
		mDensity = density;
	}

	@Override
	public void responseInvalid(Request request) {
		mByteProvider.responseInvalid(request);
	}

}
