package uk.co.quarator.android.iplayerradiov2.modelServices.locator;

import com.google.gson.Gson;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.locator.Locator;

/**
 * <p>
 * Responsible for turning the {@link CachableProvider}<String> into a {@link CachableProvider}<Locator>
 * This is done by transforming the response string into a {@link LocatorGsonResponse} using gson
 * and then using {@link LocatorTransformer#createLocator(LocatorGsonResponse)} to create a {@link Locator} 
 * model from the Gson data structure.
 * </p>
 */
public final class LocatorTransformer implements CachableProvider<Locator>{

	private CachableProvider<String> stringProvider;

	public LocatorTransformer (CachableProvider<String> stringProvider) {
		this.stringProvider = stringProvider;
	}
	@Override
	public Cachable<Locator> getCachable(FeedRequest request) throws BaseDataException {
		final Cachable<String> raw = stringProvider.getCachable(request);
		// The result keeps the raw string's cache metadata and carries the parsed Locator as its
		// value.
		return Cachable.withValue(raw,
				createLocator( getLocatorGsonResponseFromJson(raw.value) ));
	}
	@Override
	public void responseInvalid(FeedRequest request) {
		stringProvider.responseInvalid(request);
	}

	public static Locator createLocator( final LocatorGsonResponse response ) {
		// A null response or stations list, which Gson leaves for empty or missing input, throws
		// here; an empty list gives a Locator with no station.
		if ( response.stations.size() == 0 ) {
			return new Locator();
		}
		
		// Only the first station is used; any others are ignored.
		final StationId stationId = new StationId(response.stations.get(0).id);
		return new Locator(stationId);
	}
	
	public static LocatorGsonResponse getLocatorGsonResponseFromJson(final String jsonResponse ){
		// A new Gson is built per call; malformed JSON makes fromJson throw.
		final Gson gson = new Gson();
		return gson.fromJson(jsonResponse, LocatorGsonResponse.class);
	}
	
}
