package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.util.BitmapDecoder;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Decodes the image bytes supplied by a {@link ByteSource} provider into bitmaps.
 * 
 *
 */
public final class BitmapTransformer implements CachableProvider<BitmapHolder> {
	
	private CachableProvider<ByteSource> delegate;

	public BitmapTransformer(final CachableProvider<ByteSource> cache) {
		this.delegate = cache;
	}

	@Override
	public Cachable<BitmapHolder> getCachable(FeedRequest request) throws BaseDataException {
		// An exception from the delegate propagates without calling responseInvalid. Only decode
		// failures mark the response invalid.
		final Cachable<ByteSource> cachable = delegate.getCachable(request);
		final ByteSource value = cachable.value;
		
		try{
			return Cachable.withValue(cachable, decodeWithCleanup(value.read()));
		}
		catch (final ClientDataException e){
				// Undecodable or out-of-memory bytes are reported to the delegate as invalid so it
				// can drop or refetch them, then the error is rethrown.
				delegate.responseInvalid(request);
				throw e;
		}
	}

	/**
	 * Decode the supplied bytes to a bitmap.
	 *
	 * @param bytes Bytes to decode.
	 * @return the decoded bitmap
	 * @throws ClientDataException if the bytes could not be decoded
	 */
	protected BitmapHolder decodeWithCleanup(final byte[] bytes) throws ClientDataException {
		// Decoding is gated by a shared token. Releasing it in finally keeps a thrown decode error
		// from holding the token.
		final BitmapDecoder.DecodeToken token = BitmapDecoder.acquireDecodeToken();
		Bitmap bitmap = null;
		try {
			bitmap = decodeBytes(bytes);
		}
		finally {
			BitmapDecoder.releaseDecodeToken(token);
		}
		
		// BitmapFactory returns null, rather than throwing, for data it cannot decode.
		if (bitmap == null) {
			// Decode failed in some ugly way
			throw new ClientDataException("BitmapTransformer could not decode inputStream");
		}
		
		return new BitmapHolder(bitmap);
	}
	
	private Bitmap decodeBytes(final byte[] bytes) throws ClientDataException{
		try {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
		}
		catch (OutOfMemoryError e) {
			// See if we can catch out of mem errors and prevent crashing

			Logger.warn(BitmapTransformer.class.getName(), "Not enough memory to decode bitmap!");

			throw new ClientDataException("Not enough memory to decode bitmap!");
		}		 
	}

	@Override
	public void responseInvalid(FeedRequest request) {
		delegate.responseInvalid(request);
	}


}
