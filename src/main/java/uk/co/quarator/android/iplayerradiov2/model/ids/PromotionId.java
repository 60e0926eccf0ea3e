package uk.co.quarator.android.iplayerradiov2.model.ids;

/**
 * {@link PromotionId} represents a promotion.
 */
public class PromotionId extends StringIdBase {

    /**
     * Not final and shared by subclasses' callers; reassigning it changes every comparison made
     * against it.
     */
    public static PromotionId NULL = new PromotionId("");

    /**
     * Constructor for {@link PromotionId}
     * @param promotionId the promotion identifier
     */
    public PromotionId(final String promotionId) {
        super(promotionId);
    }

    /**
     * A convenience method which returns the PromotionId in String form
     *
     * @return A comprehensible String to print out / log
     */
    @Override
    public String toString() {
        // Subclasses without their own toString, such as BrandId and CollectionId, print this
        // prefix.
        return "PromotionId: " + id;
    }
}
