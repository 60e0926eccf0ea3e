/*
 * Immutable holder for a collection's title, short synopsis, image template URL and CollectionId.
 * All fields are public and final and are stored as given, with no null checks.
 */
package uk.co.quarator.android.iplayerradiov2.model.collections;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;

public final class Collection {
    public final String title;
    public final String shortSynopsis;
    public final String imageTemplateUrl;
    public final CollectionId collectionId;

    public Collection(String title,
                      String shortSynopsis,
                      String imageTemplateUrl,
                      CollectionId collectionId) {
        this.title = title;
        this.shortSynopsis = shortSynopsis;
        this.imageTemplateUrl = imageTemplateUrl;
        this.collectionId = collectionId;
    }
}
