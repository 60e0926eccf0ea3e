/*
 * Holds two subtitle flags read from a cast status JSON object. Each flag falls back to false when
 * its key is missing or not a boolean.
 */
package com.google.android.libraries.cast.companionlibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class BBCCustomCastStatusData {
    private boolean subtitlesEnabled = false;
    private boolean subtitlesAvailable = false;

    public BBCCustomCastStatusData() {
    }

    public BBCCustomCastStatusData(JSONObject customData){
        // Each key is read in its own try block, so a failure on one leaves the other unaffected.
        try {
            // getBoolean also accepts the strings "true" and "false"; any other value throws and
            // falls back to false.
            this.subtitlesEnabled = customData.getBoolean("subtitlesEnabled");
        } catch (JSONException e) {
            this.subtitlesEnabled = false;
        }

        try {
            this.subtitlesAvailable = customData.getBoolean("subtitlesAvailable");
        } catch (JSONException e) {
            this.subtitlesAvailable = false;
        }
    }

    public boolean isSubtitlesEnabled() {
        return subtitlesEnabled;
    }

    public boolean isSubtitlesAvailable() {
        return subtitlesAvailable;
    }
}
