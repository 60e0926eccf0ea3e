/*
 * Holds the configured path string for each feed type, read only through getters. Gson maps each
 * field from the JSON key of the same name unless an annotation names another key.
 */
package uk.co.quarator.android.iplayerradio.model.config;

import com.google.gson.annotations.SerializedName;

public class Paths {

    private String nowNext;
    private String schedule;
    /**
     * The JSON key is matched exactly as spelled in this annotation, so a key spelled like the
     * field name leaves this field null.
     */
    @SerializedName("previousEpsiodes")
    private String previousEpisodes;
    private String promotions;
    private String mostPopular;
    private String featuredClips;
    private String categories;
    private String categorySearch;
    private String episodeDetail;
    private String onNext;

    public String getNowNext() {
        return nowNext;
    }

    public String getSchedule() {
        return schedule;
    }

    public String getEpisodeDetail() {
        return episodeDetail;
    }

    public String getPreviousEpisodes() {
        return previousEpisodes;
    }

    public String getFeaturedClips() {
        return featuredClips;
    }
    
    public String getPromotions() {
        return promotions;
    }

    public String getMostPopular() {
        return mostPopular;
    }
    
    public String getOnNext() {
        return onNext;
    }

    public String getCategories() {
        return categories;
    }

    public String getCategorySearch() {
        return categorySearch;
    }

}
