/*
 * Returns fixed, fully qualified class name strings. AppSettings uses widgetClassName as the name
 * of the widget preferences file.
 */
package uk.co.quarator.android.iplayerradiov2.application;

public final class ClassNames {

	public static String settingsClassName() {
		return "uk.co.quarator.android.iplayerradiov2.datastorage.settings.Settings";
	}

	/**
	 * The returned text serves as a SharedPreferences file name, so changing it moves the widget
	 * index to a new, empty file.
	 */
	public static String widgetClassName() {
		return "uk.co.quarator.android.iplayerradiov2.datastorage.settings.Widget";
	}

	public static String alternateClassName() {
		return "uk.co.quarator.android.iplayerradiov2.c.b.b";
	}
}
