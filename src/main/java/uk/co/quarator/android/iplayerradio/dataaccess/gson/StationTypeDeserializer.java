/*
 * Gson deserializer that turns a JSON string into a StationType by comparing it, ignoring case,
 * with three fixed words.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import uk.co.quarator.android.iplayerradio.model.StationType;

public class StationTypeDeserializer  implements JsonDeserializer<StationType> {
	
    private static final String NATIONAL = "national";
    private static final String REGONAL = "regional";
    private static final String LOCAL = "local";
   
    @Override
    public StationType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    	// Stays null when the text matches none of the words, so for example "Regional " with a
    	// trailing space gives null instead of an exception.
    	StationType type = null;
        String string = json.getAsString();
        // Matching ignores case, so "NATIONAL", "national" and "National" all map to
        // StationType.National.
        if(string.equalsIgnoreCase(NATIONAL)) {
        	type = StationType.National;
        } else if(string.equalsIgnoreCase(REGONAL)) {
        	type = StationType.Regonal;
        } else if(string.equalsIgnoreCase(LOCAL)) {
        	type = StationType.Local;
        }
        return type;
    }
}
