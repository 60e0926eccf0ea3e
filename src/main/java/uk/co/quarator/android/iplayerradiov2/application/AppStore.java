/*
 * The store values an install can be tagged with; StoreDetector returns only the first two.
 */
package uk.co.quarator.android.iplayerradiov2.application;

public enum AppStore {
	Amazon, GooglePlay, Unknown
}
