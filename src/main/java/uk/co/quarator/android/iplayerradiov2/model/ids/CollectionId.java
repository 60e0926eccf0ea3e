package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link CollectionId} represents a collection.
 */
public final class CollectionId extends PromotionId {
    /**
     * Not final, so this shared empty instance can be reassigned.
     */
    public static CollectionId NULL = new CollectionId("");

    /**
     * Constructor for {@link CollectionId}
     * @param collectionId the collection id
     */
    public CollectionId(final String collectionId) {
        super(collectionId);
    }

    public CollectionId(DeepLinkId deepLinkId) {
        // Only the raw value is kept; the deep-link type is not retained.
        this(deepLinkId.stringValue());
    }
}
