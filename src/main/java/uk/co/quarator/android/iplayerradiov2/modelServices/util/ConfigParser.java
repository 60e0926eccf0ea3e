/*
 * Fills a named placeholder in a URL pattern: every "{param}" is replaced by the value,
 * URL-encoded as UTF-8 unless told not to, e.g. "a/{q}" with q "x y" gives "a/x+y".
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ConfigParser {
	
	public static String replace(final String urlPattern, final String param, final String value) {
		return replace(urlPattern, param, value, true);
	}
	
	public static String replace(final String urlPattern, final String param, final String value, final boolean urlEncode) {
		try {
			String encodedValue = value;
			if(urlEncode) {
				encodedValue = URLEncoder.encode(value, "UTF-8");
			}
			return urlPattern.replace("{"+param+"}", encodedValue);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
