/*
 * Carries one favourited programme's episode count, image URL, title, synopsis and top-level
 * container id as read-only values. The comparators in this package sort on the count and the
 * title.
 */
package uk.co.quarator.android.iplayerradiov2.model.favourites;

public final class Favourite {
	
    private int availableEpisodes;
    private String imageUrl;
    private String title;
    private String synopsis;
    private String topLevelContainerId;

    /**
     * Leaves the count at 0 and every string null; no method here sets them afterwards.
     */
    public Favourite() {}

    public Favourite(int availableEpisodes, String imageUrl, String title, String synopsis, String topLevelContainerId) {
        this.availableEpisodes = availableEpisodes;
        this.imageUrl = imageUrl;
        this.title = title;
        this.synopsis = synopsis;
        this.topLevelContainerId = topLevelContainerId;
    }
    
    public int getAvailableEpisodes() {
        return availableEpisodes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getTopLevelContainerId() {
        return topLevelContainerId;
    }
}
