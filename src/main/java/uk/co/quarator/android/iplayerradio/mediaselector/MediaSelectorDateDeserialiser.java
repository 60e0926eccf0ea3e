/*
 * Gson deserializer that turns a JSON string into a Date, choosing one of two layouts by how the
 * string ends. A trailing Z means UTC; any other string is expected to carry a numeric offset such
 * as +01:00. A string that does not parse is logged and yields null, so one bad date does not fail
 * the whole JSON parse.
 */
package uk.co.quarator.android.iplayerradio.mediaselector;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import uk.co.quarator.android.iplayerradio.mediaplayer.Log;

/**
 * Custom date deserialiser to help GSON when parsing dates 
 *
 */
public class MediaSelectorDateDeserialiser implements JsonDeserializer<Date> {

    public static final String ION_LONG_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String SLASH_PROGRAMMES_GMT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static final String TAG = MediaSelectorDateDeserialiser.class.getName();
    
    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        Date date = null;
        try {        
            String dateString = json.getAsString();

            // A trailing Z is stripped and the rest is parsed as UTC.
            if (dateString.endsWith("Z")) {
                dateString = dateString.substring(0, dateString.length() - 1);
                
                // Formatters are built on each call, so no SimpleDateFormat instance is shared
                // between calls.
                SimpleDateFormat utcFormat = new SimpleDateFormat(SLASH_PROGRAMMES_GMT_DATE_FORMAT, Locale.UK);
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                date = utcFormat.parse(dateString);
            } else {
                // Fix colon in time zone, as the Z pattern expects none
                int colonIndex = dateString.lastIndexOf(":");
                // For example, a string ending T12:00:00+01:00 loses its last colon and becomes
                // T12:00:00+0100, the form that the Z letter in ION_LONG_DATE_FORMAT accepts.
                if (colonIndex != -1) {
                    String precolon = dateString.substring(0, colonIndex);
                    String postcolon = dateString.substring(colonIndex + 1);
                    
                    dateString = precolon + postcolon;
                }
                
                date = new SimpleDateFormat(ION_LONG_DATE_FORMAT, Locale.UK).parse(dateString);
            }
        } catch (ParseException e) {
            Log.w(TAG, "Unable to deserialise Date: "+json.getAsString());
        }
        return date;
    }
}
