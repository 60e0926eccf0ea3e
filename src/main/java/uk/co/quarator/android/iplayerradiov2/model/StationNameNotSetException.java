package uk.co.quarator.android.iplayerradiov2.model;

/**
 * Custom exception signifying that a radio channel has not been set properly before use.
 */
public class StationNameNotSetException extends Exception {
}
