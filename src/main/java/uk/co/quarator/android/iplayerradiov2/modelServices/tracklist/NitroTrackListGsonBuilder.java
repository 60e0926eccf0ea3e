/*
 * Builds the Gson used for track-list responses and supplies the per-element converters its two
 * adapters call. The adapters let a field holding one object or an array always become a list. The
 * converters read keys by hand from a JsonObject instead of using reflective binding.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class NitroTrackListGsonBuilder {

	public static Gson build() {
		// Adapters are registered for these exact classes, so only ContributionList and
		// PlayEventList fields use them. Every other field uses Gson's default reflective binding.
		return new GsonBuilder()
				.registerTypeAdapter(
						NitroTrackList$Nitro$Results$Item$Contributions$ContributionList.class,
						new NitroTrackListGsonBuilder$NitroContributionDeserialiser())
				.registerTypeAdapter(
						NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEventList.class,
						new NitroTrackListGsonBuilder$NitroPlayEventDeserialiser())
				.create();
	}
	
	static NitroTrackList$Nitro$Results$Item$Contributions$Contribution convertJsonToContribution(final JsonElement json) {
		// Get the contribution object
		final JsonObject contribution = json.getAsJsonObject();
		final NitroTrackList$Nitro$Results$Item$Contributions$Contribution contributedResult = new NitroTrackList$Nitro$Results$Item$Contributions$Contribution();
		// Get the contributor object within contribution
		final JsonElement contributorNode = contribution.get("contributor");
		// JsonObject.get returns null for an absent key. A missing contributor, name or
		// presentation therefore leaves presentation null instead of failing.
		if (contributorNode != null) {
			// get the name node in the contributor
			final JsonElement nameNode = contributorNode.getAsJsonObject().get("name");
			// get the presentation in the name node ..
			if (nameNode != null) {
				final JsonElement presentationNode = nameNode.getAsJsonObject().get("presentation");
				if (presentationNode != null) {
					contributedResult.contributor.name.presentation = presentationNode.getAsString();
				}
			}
		}
		return contributedResult;
	}

	static NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent convertJsonToPlayEvent(final JsonElement json) {
		// Get the play_event object
		final JsonObject playEvent = json.getAsJsonObject();
		final NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent playEventResult = new NitroTrackList$Nitro$Results$Item$PlayEvents$PlayEvent();
		// Get the offset for the playEvent
		final JsonElement offsetNode = playEvent.get("offset");
		// a missing offset counts as 0
		if (offsetNode != null) {
			playEventResult.offset = offsetNode.getAsInt();
		} else {
			playEventResult.offset = 0;
		}
		final JsonElement pidNode = playEvent.get("pid");
		// Unlike offset, pid has no fallback: every play event element must contain it.
		playEventResult.pid = pidNode.getAsString();
		return playEventResult;
	}
}
