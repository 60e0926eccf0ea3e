/*
 * Pairs a PromotionId with a display title in an immutable value with public final fields.
 */
package uk.co.quarator.android.iplayerradiov2.model.collections;

import uk.co.quarator.android.iplayerradiov2.model.ids.PromotionId;

public final class NavigationPromotion {
    public final PromotionId id;
    public final String title;

    public NavigationPromotion(PromotionId id, String title) {
        this.id = id;
        this.title = title;
    }
}
