package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link BrandId} represents a brand.
 */
public final class BrandId extends PromotionId {

    /**
     * Constructor for {@link BrandId}.
     * @param brandId the brand identifier
     */
    public BrandId(final String brandId) {
        // Inherits PromotionId's equality, which still tells brand and plain promotion ids apart
        // by class.
        super(brandId);
    }
}
