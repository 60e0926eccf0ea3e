package uk.co.quarator.android.iplayerradio.model.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Serialises a {@link Date} to a ISO8601 formated {@link String}, used when
 * making requests to the ION API.
 */
public class IonDateSerialiser implements JsonSerializer<Date> {
	private static final String TAG = IonDateSerialiser.class.getName();

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		if (src == null) {
			Log.e(TAG, "Unable to serialise date: " + src);
		}
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		String dateString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.format(src);
		return new JsonPrimitive(dateString);
	}

}
