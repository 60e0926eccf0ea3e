/*
 * Helpers that turn Nitro promotion results into a Page of Promotion and match programme
 * promotions against loaded Programme data. The first builds a new page from a parsed list. The
 * second takes such a page and a page of programmes, then edits the promotion page and its
 * promotions in place before returning the same page.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion.utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Page;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.NitroPromotionList;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;

public final class PromotionUtils {

    public static Page<Promotion> createPromotionListFromNitroPromotionList(final NitroPromotionList nitroPromotionList) {
        final List<Promotion> promotions = new ArrayList<>();
        // When hasPromotions is false the loop is skipped, and the page is empty but still carries
        // the reported total.
        if(nitroPromotionList.hasPromotions()){
            for(final NitroPromotionList.Nitro.Results.Item item : nitroPromotionList.getPromotions()){
                final Promotion promotion = new Promotion(item);
                // Items of any other kind are dropped, but the total below still comes from the
                // Nitro list. For example, 5 items with one of another kind give 4 promotions,
                // with a total of 5 if getTotal reports 5.
                if(promotion.isEpisode() || promotion.isClip() || promotion.isWebLink() || promotion.isCollection() || promotion.isBrand() || promotion.isSeries()){
                    promotions.add(promotion);
                }
            }
        }
        Page<Promotion> promotionPage = new Page<>(promotions);
        promotionPage.setTotalCount(nitroPromotionList.getTotal());
        return promotionPage;
    }

    public static Page<Promotion> removeProgrammePromotionsWithUnavailableProgrammes(final Page<Promotion> promotions, final Page<Programme> programmes) {
        final ArrayList<Promotion> promotionsToRemove = new ArrayList<>();
        for(final Promotion promotion : promotions.getModelList()){
            if(promotion.isProgramme()){
                for (Programme programme : programmes.getModelList()){
                    // Matching is by pid string. A matched programme is attached to its promotion
                    // unless it is neither a brand nor a series and is not available. Brands and
                    // series are attached even when they are unavailable.
                    if(promotion.getPromotionOfPid().equals(programme.getId().stringValue())){
                        if(!programme.isBrandOrSeries() && !programme.isAvailable()){
                            promotionsToRemove.add(promotion);
                        } else {
                            promotion.setProgramme(programme);
                        }
                    }
                }
            }
        }
        // Removal waits until the scan of getModelList is done. Promotions that are not
        // programmes, and programme promotions with no matching programme, stay in the page
        // unchanged.
        for(final Promotion promotionToRemove : promotionsToRemove){
            promotions.remove(promotionToRemove);
        }
        return promotions;
    }
}
