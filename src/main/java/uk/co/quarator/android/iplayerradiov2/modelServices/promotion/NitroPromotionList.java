/*
 * Gson-mapped model of a paged promotions response. The root holds a `Nitro` object, a subclass of
 * `NitroResponse`, whose `Results` block carries the paging counters and an array of `Item`s. Each
 * item carries its synopses and a `promotion_of` target. The outer accessors go straight to
 * `nitro.results`, so they need a parsed response in which both `nitro` and `results` are present.
 * `hasNextPage` is answered by `NitroResponse`.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.promotion;

import com.google.gson.annotations.SerializedName;

import uk.co.quarator.android.iplayerradiov2.modelServices.NitroResponse;

public final class NitroPromotionList {
    public NitroPromotionList.Nitro nitro;

    /**
     * Reports false both when `items` is absent from the JSON (null) and when it is an empty
     * array.
     */
    public boolean hasPromotions() {
        return (nitro.results.items != null && nitro.results.items.length > 0);
    }

    /**
     * Returns the page size reported by the response, which can differ from `items.length` on a
     * short last page.
     */
    public int getCount() {
        return nitro.results.page_size;
    }

    public int getPage() {
        return nitro.results.page;
    }

    public int getTotal() {
        return nitro.results.total;
    }

    public NitroPromotionList.Nitro.Results.Item[] getPromotions() {
        return nitro.results.items;
    }

    public boolean hasNextPage() {
        return nitro.hasNextPage();
    }

    public static class Nitro extends NitroResponse {
        public Nitro.Results results;

        public static class Results {
            public int total;
            public int page;
            public int page_size;
            public int more_than;
            public NitroPromotionList.Nitro.Results.Item[] items;

            public static class Item {
                public String promoted_for;
                public String promoted_by;
                public String pid;
                public String title;
                public String partner;
                public String item_type;
                public String end_time;
                public String start_time;
                public String updated_time;
                public String url;
                public int priority;
                public String status;
                public NitroPromotionList.Nitro.Results.Item.Synopises synopses;
                public NitroPromotionList.Nitro.Results.Item.PromotionOf promotion_of;

                /**
                 * The JSON keys `short` and `long` are Java keywords, so all three synopsis
                 * lengths are mapped onto differently named fields.
                 */
                public static class Synopises {
                    @SerializedName("short")
                    public String shortSynopsis;
                    @SerializedName("medium")
                    public String mediumSynopsis;
                    @SerializedName("long")
                    public String longSynopsis;

                }

                /**
                 * `result_type` here is what `Promotion.setTypeFromItem` matches to choose the
                 * promotion's `Type`, and `pid` becomes its `promotionOfPid`.
                 */
                public static class PromotionOf {
                    public String pid;
                    public String href;
                    public String result_type;

                }
            }

        }

    }

}
