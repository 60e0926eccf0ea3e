/*
 * Three yes-or-no screen queries; ResourcesScreenInfo answers them from Android resources.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

public interface ScreenInfo {

	boolean isPortrait();

	boolean isLargeScreen();

	boolean isSmallTablet();
}
