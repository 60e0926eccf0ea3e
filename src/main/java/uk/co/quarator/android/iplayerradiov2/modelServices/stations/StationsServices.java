/*
 * Defines the contract for getting stations, a single station, station images, and a station
 * paired with its image URLs. Each create method returns a ServiceTask bound to the given
 * TaskQueue, for loading in the background. Each OnUiThread method fetches synchronously and
 * reports failure by throwing.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.stations;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ReasonDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.StationWithImageUrl;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

public interface StationsServices {
  ServiceTask<StationsList> createStationsTask(TaskQueue tasks);

  ServiceTask<Station> createStationTask(StationId id, TaskQueue tasks);

  /**
   * Arguments come in the order image type, then station id, matching getStationImageOnUiThread.
   * createStationWithImageUrlTask uses the same order.
   */
  ServiceTask<BitmapHolder> createStationImageTask(StationImageType stationImageType, StationId id, TaskQueue tasks);

  StationsList getStationsOnUiThread() throws BaseDataException;

  Station getStationOnUiThread(StationId id) throws ReasonDataException;

  BitmapHolder getStationImageOnUiThread(StationImageType stationImageType, StationId id) throws BaseDataException;

  ServiceTask<StationWithImageUrl> createStationWithImageUrlTask(StationImageType imageType, StationId stationId, TaskQueue tasks);
}
