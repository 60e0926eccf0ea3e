/*
 * Contract for a promo that can be shown or hidden and that reports button taps to a TapListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public interface PromoActions {

    void showPromo();

    void hidePromo();

    void setButtonClickListener(TapListener buttonClickListener);
}
