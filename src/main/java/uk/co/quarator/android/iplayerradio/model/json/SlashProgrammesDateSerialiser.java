/*
 * Formats a Date for Gson as an ISO 8601 string in the device's default time zone. A zero offset
 * becomes a trailing Z. Any other offset gets a colon between its hours and minutes.
 */
package uk.co.quarator.android.iplayerradio.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.util.Log;

public class SlashProgrammesDateSerialiser implements JsonSerializer<Date> {
	private static final String TAG = SlashProgrammesDateSerialiser.class.getName();

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		if (src == null) {
			Log.e(TAG, "Unable to serialise date: " + src);
		}
		String dateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(src);
		// A zero offset is written as Z, so "2011-07-17T20:10:19+0000" becomes
		// "2011-07-17T20:10:19Z".
		if(dateString.endsWith("+0000")){
			dateString = dateString.substring(0, dateString.indexOf("+0000"));
			dateString = dateString + "Z";
		} else {
			//Add a colon into the time zone section
			int colonIndex = dateString.length() - 2;
			// The split falls two characters from the end, so "+0100" becomes "+01:00" and "-0700"
			// becomes "-07:00".
			String precolon = dateString.substring(0, colonIndex);
			String postcolon = dateString.substring(colonIndex);
			dateString = precolon + ":" + postcolon;
		}
		return new JsonPrimitive(dateString);
	}

}
