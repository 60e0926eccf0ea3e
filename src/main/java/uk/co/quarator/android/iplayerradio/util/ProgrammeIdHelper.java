/*
 * Extracts the first path segment after "/programmes/" from a URL and returns it only when it fits
 * the id pattern, otherwise null.
 */
package uk.co.quarator.android.iplayerradio.util;

import java.util.regex.Pattern;

public class ProgrammeIdHelper{

	public static String extractPidFromUrl(String url){
		String pidFromUrl = null;
		String programmesSubstring = "/programmes/";
		if (url != null && url.contains(programmesSubstring)){
			pidFromUrl = url.substring(url.indexOf(programmesSubstring) + programmesSubstring.length());
			if (pidFromUrl.contains("/")){
				pidFromUrl = pidFromUrl.split("/")[0];
			}
			// Needs eight or more lowercase consonants or digits: "b0123456" passes, while "b01"
			// or "about" gives null.
			boolean isPid = Pattern.matches("[bcdfghjklmnpqrstvwxyz0-9]{8,}", pidFromUrl);
			if(!isPid){
				pidFromUrl = null;
			}
		}
		return pidFromUrl;
	}
}
