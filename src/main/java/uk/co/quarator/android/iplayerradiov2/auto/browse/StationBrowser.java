/*
 * Fetches the station list and keeps every non-local station plus local stations whose id is among
 * those held by MyLocalStationService. It then creates a StationItem per station and requests a
 * monochrome car image URL for each. The trigger, the item map and the listener are fields shared
 * by all loads: each load replaces the map and listener and resets the trigger, and completion
 * hands the map values, in list order, to the latest listener. Thumbnail callbacks keep the map
 * that was current when they started and drop their result if a newer load has since replaced it.
 * A failed fetch calls listener.refresh; no available stations gives an empty list.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.auto.BrowserListener;
import uk.co.quarator.android.iplayerradiov2.auto.CountdownTrigger;
import uk.co.quarator.android.iplayerradiov2.auto.MediaItemProvider;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationType;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.mylocalstations.MyLocalStationService;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player.StationWithImageUrl;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;

/**
 * Loads stations and station images.
 */
public final class StationBrowser {

    private final StationsServices stationsServices;
    private final MyLocalStationService myLocalStationService;
    private final TaskQueue taskQueue;
    /**
     * One trigger reused across loads; each load resets it to its own station count.
     */
    private final CountdownTrigger countdownTrigger;

    /**
     * Replaced with a new map on each load, not cleared; its identity tells a thumbnail callback
     * whether it still belongs to the current load.
     */
    private LinkedHashMap<StationId, StationItem> stationItemsById;
    /**
     * Read by the completion callback, so it is always the listener of the most recent non-empty
     * load.
     */
    private BrowserListener listener;

    public StationBrowser(ModelServices modelServices, MyLocalStationService myLocalStationService, TaskQueue taskQueue) {
        this.stationsServices = modelServices.getStationsServices();
        this.myLocalStationService = myLocalStationService;
        this.taskQueue = taskQueue;
        this.countdownTrigger = new CountdownTrigger();
    }

    /**
     * Loads stations. In the case that this player has a local station authorized, that station
     * will be included.
     */
    public void loadStations(Resources resources, String parentItem, final BrowserListener listener) {
        final ServiceTask<StationsList> task = stationsServices.createStationsTask(taskQueue);
        task
                .whenFinished(new ServiceTask.WhenFinished<StationsList>() {
                    @Override
                    public void whenFinished(StationsList stationsList) {
                        handleStations(stationsList, listener);
                    }
                })
                .onException(new ServiceTask.OnException() {
                    @Override
                    public void onException(Exception ex) {
                        // On failure the listener is asked to refresh instead of being given
                        // items.
                        listener.refresh();
                    }
                })
                .doWhile(ServiceTask.alwaysTrue);
        task.start();

    }

    private void handleStations(final StationsList stationsList, final BrowserListener listener) {
        final List<Station> validStations = new ArrayList<Station>();
        for (Station station : stationsList.getStations()) {
            if (isAvailable(station)) {
                validStations.add(station);
            }
        }

        // When nothing is available the fields are left as they were and an empty list goes
        // straight to the listener.
        if (!validStations.isEmpty()) {
            final int count = validStations.size();
            // A new map, so callbacks from an earlier load fail the identity check and their
            // results are ignored.
            stationItemsById = new LinkedHashMap<StationId, StationItem>(count);
            this.listener = listener;
            // Reset before the loop because loadThumbnail counts an arrival synchronously when no
            // task is created.
            countdownTrigger.reset(count, new CountdownTrigger.CompletionCallback() {
                @Override
                public void onComplete() {
                    final ArrayList<MediaItemProvider> items = new ArrayList<MediaItemProvider>(stationItemsById.values());
                    // Reads the field at completion time, not the listener parameter.
                    StationBrowser.this.listener.onItemsLoaded(items);
                }
            });
            for (Station station : validStations) {
                // A duplicate station id replaces the earlier item, but each station still starts
                // its own thumbnail load and arrival.
                stationItemsById.put(station.getId(), createStationItem(station));
                loadThumbnail(station);
            }
        } else {
            listener.onItemsLoaded(Collections.<MediaItemProvider>emptyList());
        }
    }

    private boolean isAvailable(Station station) {
        if (station.getStationType() == StationType.Local) {
            // Linear scan of the stored local station ids; with a count of zero every local
            // station is excluded.
            for (int i = 0; i < myLocalStationService.getCount(); i++) {
                if (myLocalStationService.getStationId(i).equals(station.getId())) {
                    return true;
                }
            }
            return false;
        } else {
            // All non-local stations are available
            return true;
        }
    }

    private void loadThumbnail(final Station station) {
        final ServiceTask<StationWithImageUrl> task = stationsServices.createStationWithImageUrlTask(StationImageType.CAR_MONOCHROME, station.getId(), taskQueue);
        // Captures the map of this load for the identity checks below.
        final LinkedHashMap<StationId, StationItem> items = stationItemsById;
        if (task != null) {
            task
                    .whenFinished(new ServiceTask.WhenFinished<StationWithImageUrl>() {
                        @Override
                        public void whenFinished(StationWithImageUrl stationWithImageUrl) {
                            // If a newer load has replaced the map, the result is dropped and
                            // nothing is counted, since the trigger has already been reset for
                            // that load.
                            if (items == stationItemsById) {
                                onThumbnailLoaded(station, stationWithImageUrl);
                            }
                        }
                    })
                    .onException(new ServiceTask.OnException() {
                        @Override
                        public void onException(Exception ex) {
                            if (items == stationItemsById) {
                                onThumbnailLoaded(station, null);
                            }
                        }
                    })
                    .doWhile(ServiceTask.alwaysTrue);
            task.start();
        } else {
            // With no task the station stays without art but still counts an arrival.
            onThumbnailLoaded(station, null);
        }
    }

    private void onThumbnailLoaded(Station station, StationWithImageUrl stationWithImageUrl) {
        final StationItem stationItem = stationItemsById.get(station.getId());
        if (stationWithImageUrl != null) {
            // Only a non-null result sets the art URI, taken from the thumbnail image URL.
            stationItem.setArtUri(stationWithImageUrl.getThumbnailImageUrl());
        }
        // One arrival per station.
        countdownTrigger.countArrival();
    }

    private StationItem createStationItem(Station station) {
        final String title = station.getShortTitle();
        final String id = station.getId().stringValue();
        // The station id string becomes the media id; subtitle and art URI start null.
        return new StationItem(id, station.getId(), title, null, null);
    }
}
