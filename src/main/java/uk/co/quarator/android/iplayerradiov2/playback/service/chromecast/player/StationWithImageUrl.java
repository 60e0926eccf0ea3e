/*
 * Holds a Station with its thumbnail and large image URIs. The fields are assigned only in the
 * constructor and read through getters, with no setters. Each holds whatever the caller passed,
 * including null.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.model.Station;

public class StationWithImageUrl {
    private Station station;
    private Uri thumbnailImageUrl;
    private Uri largeImageUrl;

    public StationWithImageUrl(Station station, Uri thumbnailImageUrl, Uri largeImageUrl) {
        this.station = station;
        this.thumbnailImageUrl = thumbnailImageUrl;
        this.largeImageUrl = largeImageUrl;
    }

    public Station getStation() {
        return station;
    }

    public Uri getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public Uri getLargeImageUrl() {
        return largeImageUrl;
    }
}
