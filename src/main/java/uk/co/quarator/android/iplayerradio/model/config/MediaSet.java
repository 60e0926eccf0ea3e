/*
 * Holds two strings, low and hi, with getters and no setters.
 */
package uk.co.quarator.android.iplayerradio.model.config;

public class MediaSet {

    private String low;
    private String hi;

    public String getLow() {
        return low;
    }

    public String getHi() {
        return hi;
    }
    
}
