package uk.co.quarator.android.iplayerradio.dataaccess.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import uk.co.quarator.android.iplayerradio.model.json.IonDateDeserialiser;

/**
 * Provides singleton instances of Gson
 */
public class GsonSingletons {

	private static Gson mGsonWithIonDateDeserialiser = null;
	
	/**
	 * Lazily creates a single Gson instance with the Ion date deserialiser registered.
	 * 
	 * @return the shared Gson instance
	 */
	public static Gson getGsonWithIonDateDeserialiser() {
		// Built on the first call and reused afterwards, so every caller shares one instance with
		// the same Date handling.
		if(mGsonWithIonDateDeserialiser == null){
			mGsonWithIonDateDeserialiser = new GsonBuilder().registerTypeAdapter(Date.class, new IonDateDeserialiser()).create();
		}
		return mGsonWithIonDateDeserialiser;
	}
}
