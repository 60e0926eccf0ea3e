/*
 * Turns a search-suggest JSON string into SearchSuggestResults using Gson with two custom
 * deserializers. transformString decodes the whole string as SearchSuggestResults. That adapter
 * takes the second element of the top-level array and decodes each entry through getGson() as a
 * SearchSuggestResultWrapper. The wrapper adapter reads the entry's id and tleo array, drops JSON
 * nulls and narrows the rest with parseTleoList. Every Tleo left in every wrapper becomes one
 * SearchSuggestResult in a single flat list, in response order.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.transform.JsonTransformer;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchSuggestResult.Tleo;
import uk.co.quarator.android.iplayerradiov2.modelServices.search.SearchSuggestResults.SearchSuggestResultWrapper;

public final class SearchSuggestListTransformer extends JsonTransformer<SearchSuggestResults> {
	private static final String BRAND = "brand";
	public static final String NULL = "null";
	private static final String SERIES = "series";

	public SearchSuggestListTransformer(final Cachable<String> cachable) {
		super(cachable);
		
	}

	@Override
	protected Gson createGson() {
		final GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(SearchSuggestResults.class, new JsonDeserializer<SearchSuggestResults>() {
			@Override
			public SearchSuggestResults deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				// getAsJsonArray throws IllegalStateException if the top level is not an array,
				// and get(1) throws if there are fewer than two elements, so malformed input fails
				// rather than giving empty results.
				JsonArray elements = json.getAsJsonArray();
				// The results are held in the second element of the top-level array
				JsonArray jsonArray = elements.get(1).getAsJsonArray();
				List<SearchSuggestResult> ret = new ArrayList<SearchSuggestResult>();
				// Wrappers are flattened: an entry with two kept tleos adds two results, and
				// wrapper ids are not carried over.
				for (JsonElement jsonElement : jsonArray) {
					SearchSuggestResultWrapper temp = getGson().fromJson(jsonElement, SearchSuggestResultWrapper.class);
					for (Tleo tleo : temp.tleos) {
						ret.add(new SearchSuggestResult(tleo));
					}
				}
				return new SearchSuggestResults(ret);
			}
		});

		builder.registerTypeAdapter(SearchSuggestResultWrapper.class, new JsonDeserializer<SearchSuggestResultWrapper>() {
			@Override
			public SearchSuggestResultWrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				// The entry must be an object with an id: a missing id makes get return null, and
				// this line then throws a NullPointerException.
				String id = json.getAsJsonObject().get("id").getAsString();
				
				JsonObject jsonObject = json.getAsJsonObject();
				SearchSuggestResultWrapper result = new SearchSuggestResultWrapper();
				JsonArray jsonArray = jsonObject.get("tleo").getAsJsonArray();
				
				List<Tleo> list = new ArrayList<SearchSuggestResult.Tleo>();
				for (JsonElement jsonElement : jsonArray) {
					// JSON nulls are skipped, so parseTleoList never reads type from a null Tleo.
					if(false == jsonElement.isJsonNull()){						
						list.add((Tleo)getGson().fromJson(jsonElement, Tleo.class));
					}
				}
				
				result.id = id;
				result.tleos = parseTleoList(list);
				return result;
			}
		});

		return builder.create();
	}
	
	// Keeps only the brands if there are any, otherwise only the series if there are any
	final List<Tleo> parseTleoList(List<Tleo> tleoList) {
		// Removals go to this copy while the loops iterate the input, which avoids a
		// ConcurrentModificationException.
		List<Tleo> tleoListToReturn = new ArrayList<SearchSuggestResult.Tleo>(tleoList);
		boolean hasBrand = false;
		boolean hasSeries = false;
		
		for(Tleo tleo : tleoList){
			// Detection here is case-sensitive while the filters below ignore case, and a null
			// type throws. Example: types [series, brand, episode] give [brand]; [series, episode]
			// give [series]; [episode] comes back unchanged.
			if(tleo.type.equals(BRAND)){
				hasBrand = true;
			}
			else if(tleo.type.equals(SERIES)){
				hasSeries = true;
			}
		}
		
		if(hasBrand){
			for(Tleo tleo : tleoList){
				if(false == isBrand(tleo)){
					tleoListToReturn.remove(tleo);
				}
			}
		}
		else if(hasSeries){
			for(Tleo tleo : tleoList){
				if(false == isSeries(tleo)){
					tleoListToReturn.remove(tleo);
				}
			}
		}
		
		return tleoListToReturn;
	}
	
	private boolean isSeries(Tleo tleo) {
		return tleo.type.equalsIgnoreCase("series");
	}
	
	private boolean isBrand(Tleo tleo) {
		return tleo.type.equalsIgnoreCase("brand");
	}
	
	@Override
	protected SearchSuggestResults transformString(String json) {
		SearchSuggestResults searchSuggestResults = this.getGson().fromJson(json, SearchSuggestResults.class);
		// Gson returns null for empty input, so that case becomes a JsonSyntaxException and
		// callers never receive null.
		if (searchSuggestResults == null) {
			throw new JsonSyntaxException("Failed to create SearchSuggestResults from json");
		}
		return searchSuggestResults;
	}
}
