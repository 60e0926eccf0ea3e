/*
 * Wraps a provider of byte cachables and turns each payload into a UTF-8 String, keeping the
 * timeout, ETag and last-modified values. Invalidation goes straight through to the wrapped
 * provider.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.ByteProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;

public class StringTransformer implements CachableProvider<String> {

	private static final String TAG = StringTransformer.class.getCanonicalName();
	private CachableProvider<ByteProvider> mProvider;
	
	public StringTransformer(CachableProvider<ByteProvider> _provider){
		mProvider = _provider;
	}
	
	@Override
	public Cachable<String> getCachable(Request _request)
			throws ModelProviderException {
		Cachable<ByteProvider> byteHolder = mProvider.getCachable(_request);
		Cachable<String> stringHolder = null;
		// A null result from the wrapped provider gives a null result here, not an exception.
		if(byteHolder!=null){
			byte[] bytes = byteHolder.mObject.getBytes();
			String body;
			try {
				body = IOUtils.toString(bytes, "UTF-8");
			} catch (IOException e) {
				throw new TransformException("Error transforming to UTF-8", e);
			}
			
			// The new holder copies the source's timeout, ETag and last-modified values, and its
			// mChanged flag takes the constructor default, true.
			stringHolder = Cachable.clone(byteHolder, body);
		}

		return stringHolder;
	}

	@Override
	public void responseInvalid(Request _request) {
		mProvider.responseInvalid(_request);

	}

}
