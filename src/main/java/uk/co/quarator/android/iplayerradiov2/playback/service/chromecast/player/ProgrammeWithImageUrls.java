/*
 * Holds a Programme together with its thumbnail and large image URIs in final fields set once by
 * the constructor. This is the value the programme load task delivers, which ProgrammeLoader wraps
 * in ProgrammeMetaData.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.chromecast.player;

import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.model.Programme;

public final class ProgrammeWithImageUrls {
    private final Programme programme;
    private final Uri thumbnailImageUri;
    private final Uri largeImageUri;

    public ProgrammeWithImageUrls(Programme programme, Uri thumbnailImageUri, Uri largeImageUri) {
        this.programme = programme;
        this.thumbnailImageUri = thumbnailImageUri;
        this.largeImageUri = largeImageUri;
    }

    public Programme getProgramme() {
        return programme;
    }

    public Uri getThumbnailImageUri() {
        return thumbnailImageUri;
    }

    public Uri getLargeImageUri() {
        return largeImageUri;
    }
}
