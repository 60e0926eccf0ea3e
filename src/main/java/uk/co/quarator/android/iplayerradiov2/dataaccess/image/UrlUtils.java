/*
 * Converts a string to a URL, replacing MalformedURLException with an UnavailableDataException
 * that carries no message or cause.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;

public final class UrlUtils {
	
	public static URL toUrl(String url) throws UnavailableDataException {
		try {
			return new URL(url);
		}
		catch (final MalformedURLException e) {
			throw new UnavailableDataException();
		}
	}
}
