/*
 * Decodes the bytes of a ByteSource provider as UTF-8 text. The text is returned through
 * Cachable.withValue, so it keeps the upstream provider's Cachable wrapper.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ClientDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;

/**
 * Takes {@link ByteSource} producing byte[], and returns String objects as a UTF-8 interpretation.
 *
 *
 */
public final class Utf8StringTransformer implements CachableProvider<String> {

	private static final String TAG = Utf8StringTransformer.class.getCanonicalName();
	private CachableProvider<ByteSource> delegate;
	
	public Utf8StringTransformer(final CachableProvider<ByteSource> delegate) {
		this.delegate = delegate;
	}

	@Override
	public Cachable<String> getCachable(final FeedRequest request) throws BaseDataException {
		final Cachable<ByteSource> cachable = delegate.getCachable(request);
		// Exceptions thrown by the source's read() pass through unchanged. Unlike the Gson and
		// bitmap transformers, a failure here never calls responseInvalid on the delegate.
		final byte[] bytes = cachable.value.read();
		final String value;

		try {
			// Invalid UTF-8 sequences become replacement characters rather than errors, so the
			// IOException branch covers only failures inside the library call itself.
			value = IOUtils.toString(bytes, "UTF-8");
		}
		catch (final IOException e){
			throw new ClientDataException("Error transforming to UTF-8", e);
		}

		return Cachable.withValue(cachable, value);
	}

	@Override
	public void responseInvalid(final FeedRequest request) {
		delegate.responseInvalid(request);
	}


}
