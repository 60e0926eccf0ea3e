/*
 * Turns the wrapped provider's JSON string into EndPoints by parsing an EndPointsData and
 * unwrapping it, using the base class's default Gson.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.model.EndPointsData;
import uk.co.quarator.android.iplayerradio.model.config.EndPoints;

public class EndPointsTransformer extends GsonStringTransformerBase<EndPoints> {


	public EndPointsTransformer(CachableProvider<String> stringProvider) {
		super(stringProvider);
	}

	@Override
	protected EndPoints transformString(String string) {
		EndPointsData endPointsData = getGson().fromJson(string, EndPointsData.class);
		// A null result here makes the base getCachable return null instead of a Cachable.
		return endPointsData != null ? endPointsData.getEndPoints(): null;
	}

}
