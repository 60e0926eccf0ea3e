/*
 * Holds a podcast's descriptive data: id, title, description, dates as long values, update
 * frequency, episode count, image, homepage and RSS links, station and network ids, and lists of
 * brand pids and genres. Fields are protected, read here only through plain getters, and no
 * setters are shown. LaunchDateComparator orders podcasts by launchDate, earliest first.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import java.util.Comparator;
import java.util.List;

public class Podcast {

    protected String podcastID;
    protected String title;
    protected String description;
    protected long launchDate;
    protected long lastPublishDate;
    protected String updateFrequency;
    protected int currentEpisodeCount;
    protected String imageURLString;
    protected String stationId;
    protected String networkId;
    protected String homepageUrl;
    protected String RSSURLString;
    protected List<String> brandPids;
    protected List<String> genres;
    
    public String getTitle() {
        return title;
    }

    public String getPodcastID() {
        return podcastID;
    }

    public String getDescription() {
        return description;
    }

    public String getNetworkId() {
        return networkId;
    }
    
    public String getStationID() {
        return stationId;
    }
    
    public long getLaunchDate() {
        return launchDate;
    }
    
    public long getLastPublishDate() {
        return lastPublishDate;
    }
    
    public String getUpdateFrequency() {
        return updateFrequency;
    }

    public int getCurrentEpisodeCount() {
        return currentEpisodeCount;
    }
    
    public String getImageURLString() {
        return imageURLString;
    }
    
    public String getHomepageUrl() {
        return homepageUrl;
    }
    
    public String getRSSURLString() {
        return RSSURLString;
    }
    
    public List<String> getBrandPids() {
        return brandPids;
    }
    
    public List<String> getGenres() {
        return genres;
    }

    public static class LaunchDateComparator implements Comparator<Podcast> {
        @Override
        public int compare(Podcast lhs, Podcast rhs) {
            // The difference is reduced to its sign. For example, launch dates 100 and 250 give
            // diff -150, which returns -1, so lhs sorts first. Equal dates give 0, keeping them
            // tied.
            long diff = lhs.launchDate - rhs.launchDate;
            return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
        }
    }
}
