/*
 * A Gson deserializer for the endpoint's date strings, which have the form yyyy-MM-dd'T'HH:mm:ss
 * followed by a numeric zone offset such as +0100. Text that does not parse is logged at debug
 * level and yields a null Date rather than failing the surrounding deserialization.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.image;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

/**
 * Date deserialiser for use with Gson.
 * 
 * Handles the very specific date formats in the endpoint responses.
 */
public final class DateDeserializer implements JsonDeserializer<Date>{

	private static final String TAG = "uk.co.quarator.android.iplayerradiov2.dataaccess.m.g";

	public DateDeserializer() {
		super();
	}

	@Override
	public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
		return parseDate(element, type, context);
	}
	
	public Date parseDate(final JsonElement je, final Type type, final JsonDeserializationContext context) {
		Date d = null;

		// A new formatter is built per call because SimpleDateFormat is not thread-safe.
		// Locale.ENGLISH keeps parsing independent of the device locale.
		final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

		try {
			d = formatter.parse(je.getAsString());
		}
		catch (final ParseException e) {
			Logger.debug(TAG, "Unable to deserialise Date: " + je.getAsString());
		}

		return d;
	}

}
