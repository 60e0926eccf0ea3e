/*
 * Decides whether to open the what's-new page or a full-screen promotion through the
 * DialogManager. Nothing is shown if the dialog manager was suppressed when the presenter was
 * built. What's new is tried first. Once it has shown, a static flag blocks full-screen promotions
 * for every later presenter in the process. A promotion is shown only when its id differs from the
 * last id saved in settings.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.content.Context;

import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.FullScreenPromotionPage;
import uk.co.quarator.android.iplayerradiov2.modelServices.config.ConfigServices;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog.DialogManager;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.PromotionConfig;

public final class PromotionPresenter {

    
    private final ConfigServices config;
    private final DialogManager screen;
    private final AppSettings settings;
    /**
     * Static, so it holds across presenter instances for the life of the process, and nothing here
     * resets it.
     */
    private static boolean whatsNewShown;
    private final PromotionConfig promotionsConfig;
    private final boolean skipPromotions;

    public PromotionPresenter(Context context, ConfigServices config, DialogManager screen, PromotionConfig promotionsConfig) {
        this.config = config;
        this.screen = screen;
        this.promotionsConfig = promotionsConfig;
        // Suppression is read once, here, and later changes do not affect this presenter.
        this.skipPromotions = screen.isSuppressed();
        settings = SettingsLookup.resolveSettings(context);
    }
    
    public void showPromotions() {
        if (!skipPromotions) {
            showWhatsNew();
            
            if (!whatsNewShown) {
                showFullScreenPromotion();
            }
        }
    }
    
    private void showWhatsNew() {
        if (settings.shouldShowWhatsNew()) {
            // What's new is shown only when both the settings flag is set and the page URL is
            // non-empty.
            if (!config.getWhatsNew(promotionsConfig).getPageUrl().isEmpty()) {
                screen.showWhatsNew();
                whatsNewShown = true;
            }
        }
    }
    
    private void showFullScreenPromotion() {
        FullScreenPromotionPage promotion = config.getFullScreenPromotion(promotionsConfig);
        // NULL is a sentinel and is compared by identity.
        if (promotion != FullScreenPromotionPage.NULL) {
            String url = promotion.getPageUrl();
            if (!promotion.getId().equals(settings.getLastPromotionId()) && !url.isEmpty()) {
                // The id is saved before the dialog opens, so later calls skip this same
                // promotion.
                settings.setLastPromotionId(promotion.getId());
                screen.showFullScreenPromotion();
            }
        }
    }
    
}
