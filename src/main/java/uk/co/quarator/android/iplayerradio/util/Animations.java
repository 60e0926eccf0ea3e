/*
 * Shared animation duration constants; the private constructor keeps the class from being
 * instantiated.
 */
package uk.co.quarator.android.iplayerradio.util;

/**
 * Standard animation durations.
 */
public final class Animations {
    public static final int SHORT_DURATION = 250;
    public static final int NORMAL_DURATION = 500;
    public static final int LONG_DURATION = 1000;

	private Animations() { }
}
