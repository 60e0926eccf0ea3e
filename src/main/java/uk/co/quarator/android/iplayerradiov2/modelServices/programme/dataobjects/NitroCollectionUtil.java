/*
 * Turns a parsed collection list into model Collection objects, replacing missing fields with
 * defaults.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.programme.dataobjects;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;

public final class NitroCollectionUtil
{
    public static List<Collection> createCollectionList(final NitroCollectionList list)
    {
        List<Collection> collections = new ArrayList<Collection>();

        // Bounded by getNumberOfCollections, so a null items array yields an empty list rather
        // than an exception.
        for (int i = 0; i < list.getNumberOfCollections(); i++) {
            final NitroCollection c = list.nitro.results.items[i];
            collections.add(createCollection(c));
        }

        return collections;
    }

    private static Collection createCollection(final NitroCollection collection)
    {
        // Each missing value falls back on its own: a null pid gives CollectionId.NULL, and null
        // text fields give an empty string. A collection with only a title still becomes a
        // Collection, with an empty synopsis and image URL.
        final CollectionId id = collection.pid != null ? new CollectionId(collection.pid) : CollectionId.NULL;
        final String title = collection.title != null ? collection.title : "";
        final String synopsis = collection.synopses != null && collection.synopses.shortSynopsis != null ? collection.synopses.shortSynopsis : "";
        final String imageUrl = collection.images != null && collection.images.image != null && collection.images.image.template_url != null ? collection.images.image.template_url : "";
        return new Collection(title, synopsis, imageUrl, id);
    }
}
