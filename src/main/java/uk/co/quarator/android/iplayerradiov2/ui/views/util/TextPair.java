/*
 * Pairs on-screen text with text to be read aloud; neither is changed after construction, and the
 * one-argument of uses the same string for both.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

public class TextPair {

    private String display;

    private String spoken;

    private TextPair(String display, String spoken) {
        this.display = display;
        this.spoken = spoken;
    }

    public String getSpoken() {
        return spoken;
    }

    public String getDisplay() {
        return display;
    }

    public static TextPair of(String display) {
        return new TextPair(display, display);
    }

    public static TextPair of(String display, String spoken) {
        return new TextPair(display, spoken);
    }
}
