/*
 * Supplies the track-list Gson and the step that turns a string into a NitroTrackList for the e
 * base class, whose constructor takes the c source.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import uk.co.quarator.android.iplayerradiov2.dataaccess.b.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.m.e;
import uk.co.quarator.android.iplayerradiov2.g.u;

public class NitroTrackListTransformer extends e<NitroTrackList> {

	public NitroTrackListTransformer(final c<String> source) {
		super(source);
	}

	@Override
	protected Gson createGson() {
		return NitroTrackListGsonBuilder.build();
	}

	@u
	@Override
	protected NitroTrackList transformString(final String data) {
		final NitroTrackList nitroTrackList = getGson().fromJson(data, NitroTrackList.class);
		
		// Gson's fromJson returns null for empty input, so that case is raised as a
		// JsonSyntaxException like other malformed data.
		if (nitroTrackList == null)
			throw new JsonSyntaxException("Failed to create NitroTrackList from json");

		return nitroTrackList;
	}
	
}
