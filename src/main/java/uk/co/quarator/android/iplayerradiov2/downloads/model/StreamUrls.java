/*
 * Builds the streaming address for a programme id, used by ProgrammeDownloadSource for its STREAM
 * endpoint.
 */
package uk.co.quarator.android.iplayerradiov2.downloads.model;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

public final class StreamUrls {
	public static final String TAG = "uk.co.quarator.android.iplayerradiov2.downloads.b.i";

	static URI streamUri(String encodedProgrammeId) {
		try {
			// Form-encodes the id, so "a b" becomes "a+b"; UTF-8 is always supported, so the catch
			// is not reached.
			encodedProgrammeId = URLEncoder.encode(encodedProgrammeId, "UTF-8");
		} catch (final UnsupportedEncodingException ex) {
		}
		return URI.create("http://broadcaster.example/programmes/smooth/" + encodedProgrammeId);
	}

}
