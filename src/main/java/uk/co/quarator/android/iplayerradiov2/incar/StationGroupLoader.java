/*
 * Loads station groups for an act string and reports them through a ResultCallback.
 */
package uk.co.quarator.android.iplayerradiov2.incar;

public interface StationGroupLoader {
    void loadStationGroups(String act, ResultCallback callback);
}
