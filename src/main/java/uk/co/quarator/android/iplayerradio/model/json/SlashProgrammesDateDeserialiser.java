package uk.co.quarator.android.iplayerradio.model.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradio.util.Log;

/**
 * Deserialises ISO8601 {@link String}s to a java {@link Date}. A trailing
 * <code>Z</code> is read as UTC; otherwise the colon in the time zone offset
 * (e.g. <code>-07:00</code>) is removed before parsing, as
 * {@link SimpleDateFormat} does not accept it.
 */
public class SlashProgrammesDateDeserialiser implements
		JsonDeserializer<Date> {

	private static final String TAG = SlashProgrammesDateDeserialiser.class.getName();

	@Override
	public Date deserialize(JsonElement json, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		Date date = null;
		try {
			String dateString = json.getAsString();
			
			// A trailing Z means UTC. It is stripped, and the formatter's zone is set to UTC,
			// because the pattern has no zone field.
			if(dateString.endsWith("Z")){
				dateString = dateString.substring(0, dateString.length() - 1);
				SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = utcFormat.parse(dateString);
			} else {
				//Remove the colon in the time zone offset
				int colonIndex = dateString.lastIndexOf(":");
				if(colonIndex!=-1){
					String precolon = dateString.substring(0, colonIndex);
					String postcolon = dateString.substring(colonIndex + 1);
					dateString = precolon + postcolon;
				}
				date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(dateString);
			}
		} catch (ParseException e) {
			Log.d(TAG, "Unable to deserialise Date: " + json.getAsString());
		}
		return date;
	}
}
