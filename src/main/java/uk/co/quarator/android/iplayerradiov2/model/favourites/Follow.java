/*
 * Describes one followed programme: its available-episode count, image, title, synopsis, station
 * short title and TLEC id. One comparator sorts follows A to Z by normalised title; the other
 * sorts by episode count and breaks ties by title. The TLEC id defaults to TlecId.NULL, is never
 * set to null and also serves as the unique id.
 */
package uk.co.quarator.android.iplayerradiov2.model.favourites;

import java.util.Comparator;

import uk.co.quarator.android.iplayerradiov2.model.UniqueId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.util.TextUtils2;

public final class Follow implements UniqueId {

    public static class AToZComparator implements Comparator<Follow> {
        @Override
        public int compare(final Follow follow1, final Follow follow2) {
            // Titles are compared after TextUtils2.normalizeTitle, so the order follows those
            // normalised keys, not the raw titles.
            String item1SortKey = TextUtils2.normalizeTitle(follow1.getTitle());
            String item2SortKey = TextUtils2.normalizeTitle(follow2.getTitle());
            return item1SortKey.compareTo(item2SortKey);
        }
    }

    public static class AvailableEpisodesComparator implements Comparator<Follow> {

        AToZComparator aToZComparator = new AToZComparator();

        @Override
        public int compare(final Follow follow1, final Follow follow2) {
            int availEp1 = follow1.getAvailableEpisodes();
            int availEp2 = follow2.getAvailableEpisodes();
            // The reversed subtraction puts more episodes first: 5 against 2 gives -3, so the
            // follow with 5 sorts earlier. Equal counts fall back to the A to Z order.
            int compare = availEp2 - availEp1;
            if (compare == 0) {
                compare = aToZComparator.compare(follow1, follow2);
            }
            return compare;
        }
    }

    private int availableEpisodes;
    private String imageUrl;
    private String title;
    private String synopsis;
    private TlecId topLevelContainerId = TlecId.NULL;
    private String stationShortTitle;

    public Follow() {
    }

    public Follow(int availableEpisodes, String imageUrl, String title, String synopsis, TlecId topLevelContainerId, String radioStationShortTitle) {
        this.availableEpisodes = availableEpisodes;
        this.imageUrl = imageUrl;
        this.title = title;
        this.synopsis = synopsis;
        this.stationShortTitle = radioStationShortTitle;
        // A null id keeps the TlecId.NULL default, so getTlecId and getUniqueId never see null.
        if (topLevelContainerId != null) this.topLevelContainerId = topLevelContainerId;
    }

    public int getAvailableEpisodes() {
        return this.availableEpisodes;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public TlecId getTlecId() {
        return topLevelContainerId;
    }

    @Override
    public String getUniqueId() {
        // Returns the TlecId's toString, which carries the "TLEC:" prefix rather than the bare
        // pid.
        return (topLevelContainerId).toString();
    }

    public String getStationShortTitle() {
        return stationShortTitle;
    }
}
