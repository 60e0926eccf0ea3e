/*
 * Gson adapter that turns a contributions value into a ContributionList, whether the JSON holds
 * one contribution object or an array of them.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

class NitroTrackListGsonBuilder$NitroContributionDeserialiser implements JsonDeserializer<NitroTrackList$Nitro$Results$Item$Contributions$ContributionList> {
	@Override
	public NitroTrackList$Nitro$Results$Item$Contributions$ContributionList deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		// the contributions may be either a single contribution object or an array of them
		final JsonElement element = json;
		
		NitroTrackList$Nitro$Results$Item$Contributions$ContributionList contributionList = new NitroTrackList$Nitro$Results$Item$Contributions$ContributionList();
		// A lone {..} gives one entry and [{..},{..}] gives two. Non-object array entries are
		// skipped. A single non-array value must itself be an object, or getAsJsonObject in the
		// converter throws.
		if (element.isJsonArray()) {
			final JsonArray contributionArray = element.getAsJsonArray();
			for (JsonElement object2 : contributionArray) {
				if (object2.isJsonObject()) {
					contributionList.list.add(NitroTrackListGsonBuilder.convertJsonToContribution(object2));
				}
			}
		} else {
			contributionList.list.add(NitroTrackListGsonBuilder.convertJsonToContribution(element));
		}
		return contributionList;
	}
}
