/*
 * Parses the upstream JSON string into a Status by reading a StatusWrapper with a shared Gson from
 * GsonSingletons and unwrapping it. A non-null Status is returned in a Cachable cloned from the
 * upstream one. A JsonParseException reports the response invalid upstream and is rethrown as
 * TransformException.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import uk.co.quarator.android.iplayerradio.dataaccess.gson.GsonSingletons;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.config.StatusWrapper;
import uk.co.quarator.android.iplayerradio.model.status.Status;

public class StatusTransformer implements CachableProvider<Status> {

	private static final String TAG = null;
	private CachableProvider<String> mStringProvider;
	private Gson mGson;

	public StatusTransformer(CachableProvider<String> stringProvider) {
		mStringProvider = stringProvider;
		// A shared Gson from GsonSingletons rather than one built per transformer.
		mGson = GsonSingletons.getGsonWithIonDateDeserialiser();
	}

	@Override
	public Cachable<Status> getCachable(Request request) throws ModelProviderException {
		Cachable<String> cachableString = mStringProvider.getCachable(request);
		if (cachableString != null) {
			String string = cachableString.mObject;
			try {
				// Null or empty text gives a null wrapper from Gson and so a null result.
				StatusWrapper statusWrapper = mGson.fromJson(string, StatusWrapper.class);
				if (statusWrapper != null) {
					Status status = statusWrapper.getStatus();
					if (status != null) {
						return Cachable.<String, Status>clone(cachableString, status);
					}
				}
			} catch (JsonParseException e) {
				// Reports the bad text to the string provider before throwing, so the source can
				// act on it.
				responseInvalid(request);
				throw new TransformException("Error transforming StatusWrapper from JSON", e);
			}
		}
		// Null covers a missing upstream entry, a null wrapper and a null Status.
		return null;
	}

	@Override
	public void responseInvalid(Request request) {
		mStringProvider.responseInvalid(request);
	}

}
