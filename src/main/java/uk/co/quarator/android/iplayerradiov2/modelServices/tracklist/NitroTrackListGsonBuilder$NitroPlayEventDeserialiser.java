/*
 * Gson adapter that normalises play_event into a PlayEventList, accepting either one play event
 * object or an array of them.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

class NitroTrackListGsonBuilder$NitroPlayEventDeserialiser implements JsonDeserializer<NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList> {
	@Override
	public NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		// the play events may be either a single play_event object or an array of them
		final JsonElement element = json;
		
		NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList playEventList = new NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList();
		// Array elements that are not objects are dropped. A non-array value goes to
		// convertJsonToPlayEvent as it is, which expects a JSON object.
		if (element.isJsonArray()) {
			final JsonArray playEventArray = element.getAsJsonArray();
			for (JsonElement object2 : playEventArray) {
				if (object2.isJsonObject()) {
					playEventList.list.add(NitroTrackListGsonBuilder.convertJsonToPlayEvent(object2));
				}
			}
		} else {
			playEventList.list.add(NitroTrackListGsonBuilder.convertJsonToPlayEvent(element));
		}
		return playEventList;
	}
}
