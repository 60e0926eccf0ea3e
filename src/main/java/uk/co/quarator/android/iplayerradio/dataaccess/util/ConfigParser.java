package uk.co.quarator.android.iplayerradio.dataaccess.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helper class to fill in templates for string-based URLs with substitution tagging e.g. "{foo}". 
 */
public class ConfigParser {

	/**
	 * Replaces a "{foo}" style tag in a string, with a supplied variable. The variable WILL be URL-encoded. 
	 * @param _string The base string containing the curly-brace tag.
	 * @param _searchFor The text to find.
	 * @param _replaceWith The text to replace the search text with.
	 * @return The input string with instances of the search string replaced by the replace string.
	 */
	public static String replace(String _string, String _searchFor, String _replaceWith) {
		// Encodes by default, e.g. replace("a?q={x}", "x", "b c") gives "a?q=b+c".
		return replace(_string, _searchFor, _replaceWith, true);
	}
	
	/**
	 * Replaces a "{foo}" style tag in a string, with a supplied variable, URL-encoding it if asked to. 
	 * @param _string The base string containing the curly-brace tag.
	 * @param _searchFor The text to find.
	 * @param _replaceWith The text to replace the search text with.
	 * @param _encode Whether to URL-encode the replacement value or not.
	 * @return The input string with instances of the search string replaced by the replace string.
	 */
	public static String replace(String _string, String _searchFor, String _replaceWith, boolean _encode) {
		String toInsert = null;
		try{
			// URLEncoder turns spaces into "+" rather than "%20".
			toInsert = _encode ? URLEncoder.encode(_replaceWith, "UTF-8") : _replaceWith;
			// Replaces every occurrence of the braced tag, not just the first.
			return _string.replace("{"+_searchFor+"}", toInsert);
		}catch(UnsupportedEncodingException e){
			// This should _never_ trigger.
			e.printStackTrace();
			// Callers get null only if UTF-8 is unsupported.
			return null;
		}
	}


}
