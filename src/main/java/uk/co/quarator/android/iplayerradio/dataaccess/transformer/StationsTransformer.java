/*
 * Parses the upstream JSON string into a list of stations through a StationsWrapper, using its own
 * Gson with a custom StationType deserializer. A non-null list is returned in a Cachable cloned
 * from the upstream one. A JsonParseException reports the response invalid upstream and is
 * rethrown as TransformException.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.gson.StationTypeDeserializer;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.dataaccess.util.Cachable;
import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.exception.ModelProviderException;
import uk.co.quarator.android.iplayerradio.exception.TransformException;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.StationType;
import uk.co.quarator.android.iplayerradio.model.stations.StationsWrapper;

public class StationsTransformer implements CachableProvider<List<Station>> {

	private CachableProvider<String> mStringProvider;
	private Gson mGson;

	public StationsTransformer(CachableProvider<String> stringProvider) {
		mStringProvider = stringProvider;
		GsonBuilder gsonBuilder = new GsonBuilder();
		// StationType values are read by StationTypeDeserializer instead of Gson's default
		// mapping.
		gsonBuilder.registerTypeAdapter(StationType.class, new StationTypeDeserializer());
		mGson = gsonBuilder.create();
	}

	@Override
	public Cachable<List<Station>> getCachable(Request request) throws ModelProviderException {
		Cachable<String> cachableString = mStringProvider.getCachable(request);
		if (cachableString != null) {
			String string = cachableString.mObject;
			try {
				// Null or empty text gives a null wrapper from Gson, which leads to a null result
				// rather than an exception.
				StationsWrapper stationsWrapper = mGson.fromJson(string, StationsWrapper.class);
				if (stationsWrapper != null) {
					List<Station> stations = stationsWrapper.getStations();
					if (stations != null) {
						// The list becomes the payload of a Cachable built from the upstream
						// string entry.
						return Cachable.<String, List<Station>>clone(cachableString, stations);
					}
				}
			} catch (JsonParseException e) {
				// Goes through this class's responseInvalid, which forwards to the string
				// provider.
				responseInvalid(request);
				throw new TransformException("Error transforming StationsWrapper from JSON", e);
			}
		}
		// Null covers a missing upstream entry, a null wrapper and a null station list.
		return null;
	}

	@Override
	public void responseInvalid(Request request) {
		mStringProvider.responseInvalid(request);
	}

}
