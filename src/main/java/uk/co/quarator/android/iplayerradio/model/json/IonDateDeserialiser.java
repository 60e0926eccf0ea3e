/*
 * Reads ISO-style date strings into Date objects by first reshaping the zone suffix into the RFC
 * 822 form that SimpleDateFormat's "Z" accepts.
 */
package uk.co.quarator.android.iplayerradio.model.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Reads the dates that IonDateSerialiser writes ("yyyy-MM-dd'T'HH:mm:ssZ"); an offset written with a
 * colon ("+01:00") or as "Z" is read too. A date that can't be read gives null.
 */
public class IonDateDeserialiser implements JsonDeserializer<Date> {
	private static final String TAG = IonDateDeserialiser.class.getName();

	@Override
	public Date deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		String dateString = json.getAsString();
		// "2015-06-01T10:00:00Z" becomes "2015-06-01T10:00:00+0000".
		if (dateString.endsWith("Z")) {
			dateString = dateString.substring(0, dateString.length() - 1) + "+0000";
		} else if (dateString.length() > 6 && dateString.charAt(dateString.length() - 3) == ':') {
			dateString = dateString.substring(0, dateString.length() - 3) + dateString.substring(dateString.length() - 2);
		}
		try {
			// A new formatter is made per call because SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(dateString);
		} catch (ParseException e) {
			// Logs the string as it was received, before any reshaping.
			Log.d(TAG, "Unable to deserialise Date: " + json.getAsString());
			// An unreadable date leaves the field null and does not fail the whole JSON parse.
			return null;
		}
	}
}
