/*
 * Turns the wrapped provider's JSON string into a list of Favourite entries by parsing a
 * Favourites object with the base class's default Gson and returning its entries.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.transformer;

import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.util.CachableProvider;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourites;

public class FavouritesTransformer extends GsonStringTransformerBase<List<Favourite>> {

	public FavouritesTransformer(CachableProvider<String> stringProvider) {
		super(stringProvider);
	}


	@Override
	protected  List<Favourite>transformString(String string) {
		Favourites favourites = getGson().fromJson(string, Favourites.class);
		// A null object gives a null list, which the base turns into a null result.
		return favourites != null? favourites.getEntries() : null;
	}

}
