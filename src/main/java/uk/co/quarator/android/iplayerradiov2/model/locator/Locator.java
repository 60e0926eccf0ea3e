/*
 * Wraps an optional StationId. The no-argument constructor, or a null argument, leaves it absent,
 * which hasStationId reports before getStationId is used.
 */
package uk.co.quarator.android.iplayerradiov2.model.locator;

import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;

public final class Locator {

  private final StationId stationId;

  public Locator() {
    this.stationId = null;
  }

  public Locator(StationId stationId) {
    this.stationId = stationId;
  }

  public boolean hasStationId() {
    return stationId != null;
  }

  public StationId getStationId() {
    return stationId;
  }

}
