/*
 * Parses a JSON string into a NitroCollectionList with a default Gson instance. It fills in the
 * createGson and transformString hooks of GsonStringTransformer, which is built with the given
 * string cache.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.GsonStringTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects.NitroCollectionList;

public final class NitroCollectionListTransformer extends GsonStringTransformer<NitroCollectionList> {

	public NitroCollectionListTransformer(CachableProvider<String> cache)
	{
		super(cache);
	}

	@Override
	protected Gson createGson() {
		return new GsonBuilder().create();
	}

	@Override
	protected NitroCollectionList transformString(String in) {
		NitroCollectionList nitroCollectionList = getGson().fromJson(in, NitroCollectionList.class);
		// A null Gson result, as for a JSON null input, is raised as JsonSyntaxException, so
		// callers get a parse failure and never a null list.
		if (nitroCollectionList == null) throw new JsonSyntaxException("Failed to create NitroCollectionList from json");
		return nitroCollectionList;
	}
}
